package il.co.calrivia.meshulam.config;

import il.co.calrivia.meshulam.localization.JsonParser;

/**
 * Common return type of parse, shared by responses and their error details.
 */
public abstract class ApiResult implements JsonParser {

}
