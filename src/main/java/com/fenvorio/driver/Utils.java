/*
 * Shared UI and network helpers. The alert overloads build OK or OK/Cancel dialogs without showing
 * them, while progress shows an indeterminate spinner at once. openUrl sends every server request
 * synchronously, blocking the calling thread until the whole reply has been read.
 */
package com.fenvorio.driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenvorio.driver2.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * Dialog builders, number formats and the HTTP call every server request goes through.
 */
public class Utils {
	/**
	 * System property naming the dispatch server, e.g. "http://127.0.0.1:8080". When set, every
	 * request goes there, keeping its path and query; unset, the URL goes as written.
	 */
	public static final String SERVER_PROPERTY = "driver.server";

	/**
	 * twoDigit always shows two decimals, so 90 becomes 90.00; oneDigit shows one, so 12.34
	 * becomes 12.3.
	 */
	public static final DecimalFormat twoDigit = new DecimalFormat("0.00");
	public static final DecimalFormat oneDigit = new DecimalFormat("0.0");

	/** An alert with an OK button; the caller sets title and message. */
	public static AlertDialog alert(Context c) {
		return new AlertDialog.Builder(c).setPositiveButton(R.string.s_ok, null).create();
	}

	public static AlertDialog alert(Context c, int title, int message) {
		return alert(c, title, message, true);
	}

	/**
	 * With cancelable false, Back does not close the alert, so only OK dismisses it.
	 */
	public static AlertDialog alert(Context c, int title, int message, boolean cancelable) {
		return new AlertDialog.Builder(c).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton(R.string.s_ok, null).create();
	}

	public static AlertDialog alert(Context c, String title, String message, DialogInterface.OnClickListener ok) {
		return new AlertDialog.Builder(c).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.s_ok, ok).create();
	}

	/** An OK/Cancel question; cancel may be null to just close it. */
	public static AlertDialog alert(Context c, String title, String message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		return new AlertDialog.Builder(c).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.s_ok, ok).setNegativeButton(android.R.string.cancel, cancel).create();
	}

	public static ProgressDialog progress(Context c, int title, int message) {
		// Shown immediately and indeterminate; the caller keeps the returned dialog in order to
		// dismiss it.
		return ProgressDialog.show(c, c.getString(title), c.getString(message), true);
	}

	/**
	 * Sends the bundle's strings form-encoded, in the body for POST or the query for GET, and
	 * returns the reply body. A network failure or an HTTP error status throws.
	 */
	public static String openUrl(String url, String method, Bundle params) throws IOException {
		// Each pair becomes key=value, both sides URL-encoded as UTF-8 and joined by &, in the
		// order the bundle yields its keys. A null value is sent empty and any other value by its
		// toString, e.g. driver_id 1 and order_id 103 give driver_id=1&order_id=103.
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		}
		String server = System.getProperty(SERVER_PROPERTY);
		// Only the path and query of the given URL (getFile) are kept; scheme, host and port come
		// from the property. A request for /a.php?q=1 on any host therefore goes to /a.php?q=1 on
		// the named server. An empty property counts as unset.
		if (server != null && server.length() > 0) {
			URL given = new URL(url);
			url = server + given.getFile();
		}
		// Any method other than the GET constant is sent as Constants.METHOD with a form body. For
		// GET, the form is appended after ? or, when the URL already has a query, after &.
		boolean get = Constants.METHOD_GET.equals(method);
		if (get && form.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(Constants.CONNECT_TIMEOUT);
			conn.setReadTimeout(Constants.READ_TIMEOUT);
			conn.setRequestMethod(get ? Constants.METHOD_GET : Constants.METHOD);
			conn.setRequestProperty("User-Agent", Constants.APP_USER_AGENT);
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status of 400 or above throws before the body is read, so callers only ever
			// receive the bodies of replies below 400.
			if (conn.getResponseCode() >= 400)
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, so the loop stops on the first value that is not
			// above zero.
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			// The body is always decoded as UTF-8, whatever charset the reply declares.
			return body.toString("UTF-8");
		} finally {
			// Runs both after a return and after any throw once the connection exists.
			conn.disconnect();
		}
	}
}
