/*
 * Status names; Main compares a reply's status text to UNKNOWN.name(), ignoring case.
 */
package com.ui;

enum STATUS {
	VALID,
	INVALID, UNKNOWN, 
	FULL,
	CONNECTION_TERMINATED, 
	OK, 
	GOOD, 
	BAD

}
