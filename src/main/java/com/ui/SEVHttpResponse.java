package com.ui;

import java.util.List;
import java.util.Map;

/**
 * One HTTP reply: the headers (null where none were read), the body and the status code.
 */
public class SEVHttpResponse {
	private Map<String, List<String>> headers;
	private String response;
	private int statusCode;

	public SEVHttpResponse(Map<String, List<String>> headers, String response, int statusCode) {
		this.headers = headers;
		this.response = response;
		this.statusCode = statusCode;
	}

	public String getResponse() {
		return response;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
