package standin;

import core.global.util.NativeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native library, as Robolectric shadows of the native methods that reach
 * it. Each call is printed as one line ("game <- -1034 05-03-2024") and kept, in order, in calls.
 */
public class GameLibrary {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void receive(String call) {
		System.out.println("game <- " + call);
		calls.add(call);
	}

	@Implements(NativeHelper.class)
	public static class OfNativeHelper {
		@Implementation
		protected static void nativePutData(int what, String data) {
			receive(what + " " + data);
		}

		@Implementation
		protected static void nativePutData2(int what, int value, int value2) {
			receive(what + " " + value + " " + value2);
		}
	}

	/** The edit box's events: code 2 text changed, 3 done, 4 closed. */
	@Implements(Cocos2dxHelper.class)
	public static class OfCocos2dxHelper {
		@Implementation
		protected static void nativeSetEditTextDialogChange(int code, String text) {
			receive("edit " + code + " " + text);
		}
	}
}
