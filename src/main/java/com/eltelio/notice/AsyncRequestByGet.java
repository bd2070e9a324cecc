/*
 * Runs one HTTP request on a new worker thread, reads the whole body and parses it as a JSON
 * object with code, message and data. The result or the failure goes to the listener on that
 * worker thread, not the caller's thread. The call returns at once, so the caller learns of the
 * outcome only through the listener.
 */
package com.eltelio.notice;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在后台线程请求服务，解析 {"code", "message", "data"} 并回调监听者
 */
public class AsyncRequestByGet {
	/**
	 * At most one of these methods runs for each request, and it runs on the worker thread.
	 */
	public interface IRequestWithoutTicketListener {
		void onComplete(int code, String message, String data);
		void onIOException(IOException ex);
		void onFileNotFoundException(FileNotFoundException ex);
		void onMalformedURLException(MalformedURLException ex);
	}

	public static void asyncRequestWithoutTicket(final String url, final String params, final String httpMethod, final IRequestWithoutTicketListener listener) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Params go after "&" if the url already has a query and after "?" otherwise:
					// url "a?x=1" with params "y=2" gives "a?x=1&y=2". Null params leave the url
					// as it is. Params are appended as given, with no encoding.
					String path = params == null ? url : url + (url.contains("?") ? "&" : "?") + params;
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					// The 5000 ms limit covers only opening the connection.
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod(httpMethod);
					// An error status makes this throw: HttpURLConnection raises
					// FileNotFoundException for 404 and 410 and IOException for the other error
					// codes.
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					in.close();
					// The body is decoded as UTF-8 whatever charset the response declares.
					JSONObject answer = new JSONObject(out.toString("UTF-8"));
					// A missing or non-numeric "code" throws JSONException. A missing "message"
					// becomes "" and a missing "data" becomes null.
					listener.onComplete(answer.getInt("code"), answer.optString("message"), answer.optString("data", null));
				} catch (FileNotFoundException e) {
					// Both narrower exceptions extend IOException, so they must be caught before
					// it.
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (JSONException e) {
					// JSON errors are wrapped so the listener needs no JSON types.
					listener.onIOException(new IOException(e));
				}
			}
		}).start();
	}
}
