/*
 * Base for the tests. Before each one it resets the static state a fresh process would start
 * without. Its helpers launch the game through its launcher intent, run the main looper and
 * collect what reached native code. Calls gather in GameLibrary.calls. game() idles first, so
 * posted work lands in that list, then copies and clears it, so each read sees only what is new
 * since the last one.
 */
package core.local.util;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.InAppBilling;
import com.facebook.AccessToken;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sigma.bida.Online;

import core.global.util.GReceiver;
import core.global.util.NativeHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.GameLibrary;

/**
 * Starts the game as its users do and reads what reached the game's native code.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
	protected ActivityController<Online> controller;
	protected Online game;

	@Before
	public void freshProcess() throws Exception {
		// A new process: the statics that Robolectric keeps between tests start empty.
		setStatic(GameActivity.class, "ready", false);
		setStatic(AdManager.class, "instance", null);
		setStatic(FacebookLogin.class, "userInfo", null);
		AccessToken.setCurrentAccessToken(null);
		GReceiver.TokenId = null;
		GoogleApiClient.accountCleared = false;
		InAppBilling.paid = false;
		GameLibrary.calls.clear();
		// AsyncTask work runs on the calling thread, so background loads finish within idle()
		// instead of racing the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A fixed device id makes anything read from ANDROID_ID the same on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// setAccessible lets the reset reach private fields. The null target works only because
		// each named field is static.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected Online start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start, postCreate, resume and visible in that order, as a launch from
		// the home screen does.
		controller = Robolectric.buildActivity(Online.class, launch).setup();
		game = controller.get();
		idle();
		// Clearing after the drain drops start-up messages, so tests see only what their own steps
		// send.
		GameLibrary.calls.clear();
		return game;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached the game since the last read. */
	protected static List<String> game() {
		idle();
		List<String> calls = new ArrayList<String>(GameLibrary.calls);
		GameLibrary.calls.clear();
		return calls;
	}

	protected static void action(int id, String arg1, String arg2, String arg3) {
		// onAction runs on the test thread, and idle then runs whatever it posted to the main
		// thread.
		NativeHelper.onAction(id, arg1, arg2, arg3);
		idle();
	}

	protected Intent nextStarted() {
		return shadowOf(game).getNextStartedActivity();
	}
}
