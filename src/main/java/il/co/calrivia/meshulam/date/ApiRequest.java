/*
 * Holds an endpoint's base URL, name, query parameters and body. toString renders them as a framed
 * log block stamped with the current time, building the full URL from the parameters on demand.
 */
package il.co.calrivia.meshulam.date;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import il.co.calrivia.meshulam.base.BaseApplication;

public class ApiRequest {
	private final String name;
	private String body, baseUrl;
	private HashMap<String, String> params;

	public ApiRequest(String baseUrl, String name, HashMap<String, String> params) {
		this.baseUrl = baseUrl;
		this.name = name;
		this.params = params;
		// The body starts empty, so toString prints a blank line until setBody is called.
		this.body = "";
	}

	private String buildUrl() {
		return baseUrl + "/?" + buildQuery();
	}

	private String buildQuery() {
		// Null or empty params give "", so the URL ends in "/?".
		if (params == null || params.size() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int len = params.size();
		int i = 0;
		for (Map.Entry<String, String> e : params.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			sb.append(key);
			sb.append("=");
			sb.append(value);
			// Stops before the last separator, so {a=1, b=2} yields a=1&b=2 in the map's iteration
			// order; keys and values are appended without encoding.
			if (i == len - 1) {
				break;
			}
			sb.append("&");
			i++;
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("\r\n//////////////////start call//////////////////\r\n");
		sb.append(BaseApplication.getInstance().getTimeFormatter().formatTime(new Date().getTime()));
		sb.append("\r\n" + name);
		sb.append("\r\n" + baseUrl);
		sb.append("\r\n" + buildUrl());
		sb.append("\r\n" + body);
		sb.append("\r\n//////////////////end call//////////////////\r\n\r\n\r\n");
		return sb.toString();
	}
}
