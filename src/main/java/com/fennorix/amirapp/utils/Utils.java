package com.fennorix.amirapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Peticiones al servidor, lectura de JSON y redondeo.
 */
public class Utils {

	/**
	 * Sends the params URL-encoded in the query and returns the reply parsed as one JSON object.
	 */
	public static JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params)
			throws IOException, JSONException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair par : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(par.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(par.getValue(), "UTF-8"));
		}
		HttpURLConnection conexion = (HttpURLConnection) new URL(url + "?" + query).openConnection();
		try {
			conexion.setRequestMethod(method);
			return loadJSONFromInputStream(conexion.getInputStream());
		} finally {
			conexion.disconnect();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and parses it as one JSON object; the stream is closed.
	 */
	public static JSONObject loadJSONFromInputStream(InputStream is) throws IOException, JSONException {
		ByteArrayOutputStream texto = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;) {
				texto.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return new JSONObject(texto.toString("UTF-8"));
	}

	/**
	 * Rounds half up to the given number of decimals, e.g. redondear(7.666, 2) is 7.67.
	 */
	public static double redondear(double valor, int decimales) {
		return new BigDecimal(Double.toString(valor)).setScale(decimales, RoundingMode.HALF_UP).doubleValue();
	}
}
