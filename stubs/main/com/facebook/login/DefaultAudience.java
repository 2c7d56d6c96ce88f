package com.facebook.login;

/**
 * Stand-in for who sees what the app posts.
 */
public enum DefaultAudience {
	EVERYONE
}
