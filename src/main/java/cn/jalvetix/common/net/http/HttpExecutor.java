/*
 * Runs one HTTP request synchronously on the calling thread and hands the body of a 200 reply to a
 * subclass's onSuccess. Every call builds its own client and shuts it down afterwards, so no
 * connection outlives execute.
 */
package cn.jalvetix.common.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one request on the caller's thread; a 200 reply goes to onSuccess, any other gives null.
 */
public abstract class HttpExecutor<T> {
	private final HttpUriRequest request;

	public HttpExecutor(HttpUriRequest request) {
		this.request = request;
	}

	protected abstract T onSuccess(InputStream responseStream);

	/**
	 * Blocks until the reply arrives; IOException from the request or stream reaches the caller.
	 */
	public T execute() throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Any other status gives null without reading the body, so null can also come from
			// onSuccess itself.
			if (status != HttpStatus.SC_OK) {
				return null;
			}
			InputStream in = response.getEntity().getContent();
			try {
				return onSuccess(in);
			} finally {
				// Closed even when onSuccess throws.
				in.close();
			}
		} finally {
			// Runs on every path, including returns and exceptions, freeing the connection.
			client.getConnectionManager().shutdown();
		}
	}
}
