/*
 * Each get or post builds a fresh client with its own connection manager and sends one request. It
 * copies the status code and the buffered body into an HttpReturn, then closes everything before
 * returning, so no connection outlives a call. I/O failures never reach the caller: they leave
 * returnCode 0 and entity null, which LayoutSnapshotReader and PTZSender treat as no answer. Calls
 * block until the answer or the timeouts.
 */
package com.telvelia.viewer;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP requests to cameras and VAST servers with Basic or Digest authentication, as the device
 * asks. The answer's body is read whole, so it stays readable after the call.
 */
public class HttpClient {
	/**
	 * Milliseconds, used both for opening the connection and as the longest wait for data, so a
	 * silent device can hold a call about five seconds in each phase.
	 */
	private static final int TIMEOUT = 5000;

	// Android's own org.apache.http.conn.ConnectTimeoutException lacks the constructor httpclient uses
	// for a connect timeout, so a timeout leaves here as a plain IOException.
	private static final ConnectionSocketFactory PLAIN = new PlainConnectionSocketFactory() {
		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			try {
				// Rethrowing as IOException keeps a connect timeout on the path execute catches,
				// where it ends as returnCode 0.
				return super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			} catch (SocketTimeoutException e) {
				throw new IOException(e);
			}
		}
	};

	/**
	 * Any status code, not only 200, is returned as is, with its body if there was one, so callers
	 * check both fields.
	 */
	public static class HttpReturn {
		// 0 when the host did not answer
		public int returnCode = 0;
		public HttpEntity entity = null;
	}

	public static HttpReturn get(String url, String userName, String password) {
		return execute(new HttpGet(url), userName, password);
	}

	public static HttpReturn post(String url, String userName, String password, String body) {
		HttpPost request = new HttpPost(url);
		// The body is sent as text/xml encoded in UTF-8.
		request.setEntity(new StringEntity(body, ContentType.create("text/xml", "UTF-8")));
		return execute(request, userName, password);
	}

	/**
	 * Retries are disabled, so a request that fails on the way is sent only once; the client is
	 * closed in the finally on every path.
	 */
	private static HttpReturn execute(HttpUriRequest request, String userName, String password) {
		HttpReturn httpReturn = new HttpReturn();
		BasicCredentialsProvider credentials = new BasicCredentialsProvider();
		// AuthScope.ANY offers these credentials to whatever host, port and scheme challenges. The
		// client answers a Basic or Digest challenge with them, so a 401 reaches the caller only
		// when the device also refuses the credentials.
		credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userName, password));
		// Only plain http: the default builder's SSL parts clash with Android's old org.apache.http classes.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PLAIN).build()))
				.setDefaultCredentialsProvider(credentials)
				.disableAutomaticRetries()
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build())
				.build();
		try {
			CloseableHttpResponse response = client.execute(request);
			try {
				httpReturn.returnCode = response.getStatusLine().getStatusCode();
				// BufferedHttpEntity reads the body into memory before response.close releases the
				// stream; that is why getContent still works after the call returns.
				if (response.getEntity() != null)
					httpReturn.entity = new BufferedHttpEntity(response.getEntity());
			} finally {
				response.close();
			}
		} catch (IOException e) {
			// Only IOException and its subclasses are caught and logged with the URI, leaving
			// returnCode 0; runtime exceptions propagate to the caller.
			Log.i("HttpClient", request.getURI() + ": " + e);
		} finally {
			try {
				// A failure while closing is ignored because the result is already filled.
				client.close();
			} catch (IOException e) {
			}
		}
		return httpReturn;
	}
}
