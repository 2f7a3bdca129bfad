package com.ui;

/**
 * One reply of the service: the status of an address, or of a key (TokenInfo, and the scrub
 * key's usage left).
 */
public class ValidationResponse implements Response {
	String address;
	String status;
	String statusCode;
	String usageLeft;

	public String getAddress() {
		return address;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getUsageLeft() {
		return usageLeft;
	}
}
