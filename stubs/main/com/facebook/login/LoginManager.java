package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook login: it starts the login screen for result, where the user answers with
 * the extras access_token and user_id; that token becomes the current one until logOut.
 */
public class LoginManager {
	public static final int REQUEST_CODE = 0xface;
	private static final LoginManager instance = new LoginManager();
	private DefaultAudience audience = DefaultAudience.EVERYONE;

	public static LoginManager getInstance() {
		return instance;
	}

	public void setDefaultAudience(DefaultAudience audience) {
		this.audience = audience;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> {
			AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
			AccessToken.setCurrentAccessToken(token);
			return new LoginResult(token);
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent("com.facebook.LOGIN")
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions))
				.putExtra("audience", audience.name()), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
