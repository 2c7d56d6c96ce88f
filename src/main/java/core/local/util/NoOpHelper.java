/*
 * Static stubs: every method ignores its arguments and returns, except fail, which always throws
 * IllegalArgumentException.
 */
package core.local.util;

import android.os.Bundle;

public class NoOpHelper {
	public static void doNothing() {
	}

	public static void handleBundle(Bundle bundle) {
	}

	public static void fail() {
		throw new IllegalArgumentException();
	}

	public static void handleString(String string) {
	}

	public static void handleFlag(boolean flag) {
	}
}
