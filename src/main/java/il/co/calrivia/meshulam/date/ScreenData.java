/*
 * Mutable holder for what a screen shows: merchant settings, an invoice declaration, account
 * stats, title, subtitle and a color.
 */
package il.co.calrivia.meshulam.date;

import android.graphics.Color;

import il.co.calrivia.meshulam.account.AccountInfo;
import il.co.calrivia.meshulam.config.InvoiceDeclarationResponse;
import il.co.calrivia.meshulam.config.MerchantSettings;

public class ScreenData {

	private MerchantSettings data;
	private InvoiceDeclarationResponse info;
	private AccountInfo stats;
	private String title, subtitle;
	/**
	 * White until setColor receives a non-null array.
	 */
	private int color = Color.WHITE;
	public MerchantSettings getData() {
		return data;
	}
	public void setStats(AccountInfo stats) {
		this.stats = stats;
	}
	/**
	 * Null keeps the current color. Otherwise the first three entries are red, green and blue in 0
	 * to 255, e.g. {255, 0, 0} gives opaque red.
	 */
	public void setColor(int[] rgb) {
		if (rgb != null) {
			this.color = Color.rgb(rgb[0], rgb[1], rgb[2]);
		}

	}
	public void setData(MerchantSettings data) {
		this.data = data;
	}
	public void setInfo(InvoiceDeclarationResponse info) {
		this.info = info;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public AccountInfo getStats() {
		// Creates and keeps an empty AccountInfo on first access, so this never returns null.
		if (stats == null) {
			stats = new AccountInfo();
		}
		return stats;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
	public int getColor() {
		return color;
	}


}
