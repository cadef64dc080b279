/*
 * A request that supplies its path and turns itself into text, which may fail with JSONException.
 */
package ru.drarilix.print.fr_driver.webkassa;

import org.json.JSONException;

public interface WKRequest {
	String getPath();
	String stringify() throws JSONException;
}
