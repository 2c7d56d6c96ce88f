/*
 * Checks the native bridge once the game runs. Data calls wait for the GL thread, and the network
 * check follows the ConnectivityManager. showEditBox sets up a text field over the game whose
 * text, done and close events reach native code.
 */
package core.local.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import core.global.util.NativeHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NativeHelperTest extends GameRun {
	@Test
	public void putDataReachesTheGameOnTheGlThreadAfterTheCall() {
		start();
		NativeHelper.putData(7);
		NativeHelper.putData(8, "x");
		NativeHelper.putData(9, 1, 2);
		// putData returns before anything is sent. The messages arrive only when game() idles,
		// each as the code, a space and its values, so putData(7) ends with a space.
		assertTrue(standin.GameLibrary.calls.isEmpty());
		assertEquals(Arrays.asList("7 ", "8 x", "9 1 2"), game());
	}

	@Test
	public void networkIsAvailableOnlyWithAnActiveNetwork() {
		start();
		assertTrue(NativeHelper.isNetworkAvailable());
		// With no active network info left, the same check must turn false.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NativeHelper.isNetworkAvailable());
	}

	@Test
	public void theEditBoxShowsOverTheGameAndReportsTextDoneAndBack() {
		start();
		// email, no suggestions, at most 5 characters, Done, centred at (200,100), 100x40
		NativeHelper.showEditBox(1, "hi", 20, 1, 1, 5, 1, 200, 100, 100, 40);
		// setting the text up sends nothing; one event with the initial text follows
		assertEquals(Collections.singletonList("edit 2 hi"), game());
		TextField field = TextField.currentView;
		assertEquals(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				| EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
		assertEquals(TextField.imeDef | EditorInfo.IME_ACTION_DONE, field.getImeOptions());
		// The left margin is the centre x less half the width: 200 - 100/2 = 150.
		assertEquals(150, ((RelativeLayout.LayoutParams) field.getLayoutParams()).leftMargin);
		field.setText("hello world");
		// The five-character limit cuts "hello world" to "hello", so the change event carries the
		// cut text.
		assertTrue(game().contains("edit 2 hello"));
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Done reports the field closing (4) before the done event (3).
		assertEquals(Arrays.asList("edit 4 hello", "edit 3 hello"), game());
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back before the IME only closes the field, with no done event.
		assertEquals(Collections.singletonList("edit 4 hello"), game());

		NativeHelper.showEditBox(1, "", 20, 6, 9, 0, 9, 200, 100, 100, 40);
		game();
		// Mode 6 and flag 9 leave plain text, and a maximum of 0 ends as a 1000-character filter.
		assertEquals(EditorInfo.TYPE_CLASS_TEXT, field.getInputType());
		assertEquals(1000, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());

		// a signed number password keeps the number keyboard
		NativeHelper.showEditBox(1, "", 20, 2, 0, 4, 1, 200, 100, 100, 40);
		game();
		assertEquals(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_SIGNED
				| EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD, field.getInputType());
	}
}
