/*
 * Bridges native game code and Java. Data is pushed to native code on the GL thread, queries and
 * actions are forwarded to ActionDispatcher, and edit-box requests are shown by TextField on the
 * UI thread.
 */
package core.global.util;

import core.local.util.ActionDispatcher;
import core.local.util.GameActivity;
import core.local.util.TextField;

public class NativeHelper {
	public static void putData(int what) {
		putData(what, "");
	}

	/**
	 * Posting to the GL thread makes nativePutData run on the renderer thread instead of the
	 * caller's thread, so this returns before the data arrives.
	 */
	public static void putData(final int what, final String data) {
		GameActivity.instance.runOnGLThread(new Runnable() {
			public void run() {
				System.out.println("put data " + what);
				nativePutData(what, data);
			}
		});
	}

	public static void putData(final int what, final int value, final int value2) {
		GameActivity.instance.runOnGLThread(new Runnable() {
			public void run() {
				nativePutData2(what, value, value2);
			}
		});
	}

	public static String getData(int what) {
		return ActionDispatcher.getMessage(what);
	}

	public static void onAction(int id, String url, String callback,
			String listener) {
		ActionDispatcher.runAction(id, url, callback, listener);
	}

	public static void onAction(int id, int callback, int listener) {
		ActionDispatcher.runUiCommand(id, callback, listener);
	}

	public static boolean isNetworkAvailable() {
		return ActionDispatcher.isNetworkAvailable();
	}

	private static native void nativePutData(int what, String data);

	private static native void nativePutData2(int what, int value, int value2);

	public static native boolean onEditBoxEvent(int id, String text,
			String string, int event, int code);

	/**
	 * View changes must run on the UI thread, so the TextField call is posted there.
	 * TextField.currentView must already exist when it runs.
	 */
	public static void showEditBox(final int id, final String text,
			final float size, final int mode, final int action,
			final int maxLength, final int done, final float x, final float y,
			final float w, final float h) {

		GameActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				TextField.getInstance().showWithData(id, text, size, mode,
						action, maxLength, done, x, y, w, h);
			}
		});
	}
}
