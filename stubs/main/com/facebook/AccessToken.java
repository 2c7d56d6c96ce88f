package com.facebook;

/**
 * Stand-in for a Facebook access token; the current one lives until logOut.
 */
public class AccessToken {
	private static AccessToken current;
	private final String token, userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
