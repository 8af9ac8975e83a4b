package com.telvelia.viewer;

import org.apache.http.HttpEntity;

// SKELETON: to be written
public class HttpClient {
	public static class HttpReturn {
		public int returnCode = 0;
		public HttpEntity entity = null;
	}

	public static HttpReturn get(String url, String userName, String password) {
		return new HttpReturn();
	}

	public static HttpReturn post(String url, String userName, String password, String body) {
		return new HttpReturn();
	}
}
