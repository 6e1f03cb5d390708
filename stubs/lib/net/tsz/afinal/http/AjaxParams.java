// Stand-in for the afinal library's AjaxParams: the string and file parameters of a
// FinalHttp post, kept in the order they were put.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		params.put(key, file);
	}

	// Values are String or File; read by FinalHttp.
	public Map<String, Object> getParams() {
		return params;
	}
}
