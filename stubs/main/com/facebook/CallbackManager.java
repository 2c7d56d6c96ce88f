package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in for the Facebook SDK's callback manager: the screens that login and the dialogs start
 * answer through onActivityResult; OK is a success built from the result's extras, a cancel is
 * onCancel, anything else onError.
 */
public class CallbackManager {
	private final HashMap<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public <RESULT> void register(int requestCode, final FacebookCallback<RESULT> callback,
			final Function<Intent, RESULT> success) {
		handlers.put(requestCode, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK)
				callback.onSuccess(success.apply(data));
			else if (resultCode == Activity.RESULT_CANCELED)
				callback.onCancel();
			else
				callback.onError(new FacebookException("result " + resultCode));
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
		if (handler == null)
			return false;
		handler.accept(resultCode, data);
		return true;
	}
}
