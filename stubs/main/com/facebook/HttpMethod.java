package com.facebook;

/**
 * Stand-in for the Graph request's method.
 */
public enum HttpMethod {
	GET
}
