/*
 * Empty marker interface that ScrubResponse implements without adding any methods to it.
 */
package com.ui;

public interface Response {

	
	
}
