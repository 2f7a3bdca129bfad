package com.ui;

/**
 * The query counts of a validation key, read from its TokenInfo reply.
 */
public class LimitResponse {
	String actualQueryCount;
	String initalQueryCount;
}
