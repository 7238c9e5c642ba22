/*
 * Stand-in for com.android.http.RequestManager of the outside "RequestManager over Volley" library
 * (no registry serves it): posts a JSON body with headers, or a RequestMap as multipart, over a
 * Volley queue, and calls the listener back on the main thread with the caller's actionId and extra.
 */
package com.android.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {

	private static final int TIMEOUT_MS = 10000;

	private static RequestManager instance;

	private RequestQueue queue;

	public interface RequestListener {
		void onRequest();

		void onSuccess(String response, String url, int actionId, Object extra);

		void onError(String errorMsg, String url, int actionId, Object extra);
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	/** A second init (a new Application in the same process) drops the old queue and its replies. */
	public void init(Context context) {
		if (queue != null) {
			queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			queue.stop();
		}
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public LoadControler post(String url, String data, Map<String, String> headers,
			RequestListener listener, int actionId) {
		return post(url, data, headers, listener, actionId, null);
	}

	public LoadControler post(String url, String data, Map<String, String> headers,
			RequestListener listener, int actionId, Object extra) {
		byte[] body = null;
		try {
			body = data == null ? null : data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String contentType = "application/json; charset=utf-8";
		Map<String, String> sent = new HashMap<String, String>();
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				// The body's type goes out through getBodyContentType, its length is counted by the stack.
				if ("Content-Type".equalsIgnoreCase(e.getKey())) {
					contentType = e.getValue();
				} else if (!"Content-Length".equalsIgnoreCase(e.getKey())) {
					sent.put(e.getKey(), e.getValue());
				}
			}
		}
		return send(new PostRequest(url, body, contentType, sent, listener, actionId, extra), listener);
	}

	public LoadControler post(String url, RequestMap params, RequestListener listener, int actionId) {
		return post(url, params, listener, actionId, null);
	}

	public LoadControler post(String url, RequestMap params, RequestListener listener, int actionId,
			Object extra) {
		String boundary = "----RequestMap" + System.currentTimeMillis();
		byte[] body = null;
		try {
			body = multipart(params, boundary);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return send(new PostRequest(url, body, "multipart/form-data; boundary=" + boundary,
				new HashMap<String, String>(), listener, actionId, extra), listener);
	}

	private LoadControler send(PostRequest request, RequestListener listener) {
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		if (listener != null) {
			listener.onRequest();
		}
		queue.add(request);
		return new LoadControler(request);
	}

	private static byte[] multipart(RequestMap params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] entry : params.entries) {
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			if (entry[1] instanceof File) {
				File file = (File) entry[1];
				out.write(("Content-Disposition: form-data; name=\"" + entry[0] + "\"; filename=\""
						+ file.getName() + "\"\r\n").getBytes("UTF-8"));
				out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + entry[0] + "\"\r\n\r\n")
						.getBytes("UTF-8"));
				out.write(String.valueOf(entry[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/** A POST whose reply is read as UTF-8 text; Volley delivers both outcomes on the main thread. */
	private static class PostRequest extends Request<String> {
		private final byte[] body;
		private final String contentType;
		private final Map<String, String> headers;
		private final RequestListener listener;
		private final int actionId;
		private final Object extra;

		PostRequest(final String url, byte[] body, String contentType, Map<String, String> headers,
				final RequestListener listener, final int actionId, final Object extra) {
			super(Method.POST, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (listener != null) {
						String msg = error.getMessage() != null ? error.getMessage() : error.toString();
						listener.onError(msg, url, actionId, extra);
					}
				}
			});
			this.body = body;
			this.contentType = contentType;
			this.headers = headers;
			this.listener = listener;
			this.actionId = actionId;
			this.extra = extra;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return headers;
		}

		@Override
		public String getBodyContentType() {
			return contentType;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			return body;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String text;
			try {
				text = new String(response.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				text = new String(response.data);
			}
			return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String response) {
			if (listener != null) {
				listener.onSuccess(response, getUrl(), actionId, extra);
			}
		}
	}
}
