/*
 * Plain bean implementing Response that holds an API key and the usage left, both as strings, with
 * a getter and setter for each.
 */
package com.ui;

public class ScrubResponse implements Response{
	String ApiKey;
	String UsageLeft;
	
	/**
	 * The no-argument constructor leaves both fields null.
	 */
	public ScrubResponse() {
	}
	
	
	public ScrubResponse(String apiKey, String usageLeft) {
		super();
		ApiKey = apiKey;
		UsageLeft = usageLeft;
	}




	public String getApiKey() {
		return ApiKey;
	}
	public void setApiKey(String apiKey) {
		ApiKey = apiKey;
	}
	public String getUsageLeft() {
		return UsageLeft;
	}
	public void setUsageLeft(String usageLeft) {
		UsageLeft = usageLeft;
	}
	
	
	
}
