/*
 * Unlike the SDK, show starts a com.facebook.SHARE screen for result with the content as extras,
 * and success gives an empty Sharer.Result where the SDK's carries a post id.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the share dialog: it starts the share screen for result, where the user answers.
 */
public class ShareDialog {
	public static final int REQUEST_CODE = 0xface + 1;
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
	}

	public void show(ShareLinkContent content) {
		activity.startActivityForResult(new Intent("com.facebook.SHARE")
				.putExtra("url", String.valueOf(content.contentUrl))
				.putExtra("title", content.contentTitle)
				.putExtra("description", content.contentDescription)
				.putExtra("image", String.valueOf(content.imageUrl)), REQUEST_CODE);
	}
}
