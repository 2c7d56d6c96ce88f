/*
 * Robolectric tests for the three broadcast receivers: the reminder alarm, push messages and the
 * install referrer. start(), game and controller come from GameRun. Each test drives a receiver's
 * onReceive directly and checks the notifications, wake lock, stored keys or the HTTP post that
 * result.
 */
package core.global.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sigma.bida.Online;
import com.sun.net.httpserver.HttpServer;

import core.local.util.GameRun;
import core.local.util.ReferrerHelper;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class ReceiversTest extends GameRun {
	private final Context app = RuntimeEnvironment.getApplication();

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Fakes a task list holding one task whose top activity belongs to packageName; the reminder
	 * test uses it to decide which app is in front.
	 */
	private void topTask(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, "Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void theReminderShowsOnlyWhileAnotherAppIsInFrontAndGoesWhenTheGameOpens() {
		start();
		MAlarmReceiver.SetAlarm(game, 60, "Come back", "Your table waits");
		topTask(app.getPackageName());
		new MAlarmReceiver().onReceive(app, new Intent(app, MAlarmReceiver.class));
		// With the game's own package on top, the fired alarm shows nothing.
		assertEquals(0, shadowOf(notifications()).size());

		topTask("com.other.app");
		new MAlarmReceiver().onReceive(app, new Intent(app, MAlarmReceiver.class));
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Come back", shadowOf(shown).getContentTitle().toString());
		assertEquals("Your table waits", shadowOf(shown).getContentText().toString());
		// Pausing and resuming runs GameActivity.onResume, which removes the shown reminder.
		controller.pause().resume();
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void aPushMessageNotifiesAndWakesTheScreen() {
		new GReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE"));
		// A push intent with no "message" extra shows nothing.
		assertEquals(0, shadowOf(notifications()).size());

		new GReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Tournament tonight").putExtra("param", "t=9"));
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Tournament tonight", shadowOf(shown).getContentText().toString());
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Online.class.getName(), opens.getComponent().getClassName());
		assertEquals("Tournament tonight", opens.getStringExtra("message"));
		// The push's "param" extra reaches the opened activity as "params".
		assertEquals("t=9", opens.getStringExtra("params"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void anInstallReferrerIsStoredParsedAndSentToTheTrackingServer() throws Exception {
		final ArrayBlockingQueue<String> posts = new ArrayBlockingQueue<String>(1);
		// Port 0 lets the system pick a free port; the handler records the URL-decoded body of
		// each post to /app/launch.
		HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tracker.createContext("/app/launch", exchange -> {
			posts.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		tracker.start();
		// These properties send plain HTTP requests through the local server, so the tracking post
		// lands in posts.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + tracker.getAddress().getPort());
		try {
			// Android may deliver it before the game starts: the work waits for the start.
			new CSigmaReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
					.putExtra("referrer", "utm_source%3Dads%26utm_content%3D1234biaabc"));
			// The receiver stores the referrer raw, still URL-encoded, before the game has
			// started.
			assertEquals("utm_source%3Dads%26utm_content%3D1234biaabc",
					app.getSharedPreferences("campaign", 0).getString("referrer", null));
			start();
			// After start, utm_content=1234biaabc is split at "bia" into adata1 "1234" and adata2
			// "abc", and the stored referrer is emptied.
			assertEquals("1234", Cocos2dxHelper.getStringForKey("adata1", null));
			assertEquals("abc", Cocos2dxHelper.getStringForKey("adata2", null));
			assertEquals("", Cocos2dxHelper.getStringForKey("referrer", null));
			// The post is sent asynchronously, so this waits up to 20 seconds; a null post fails
			// the next assert.
			String post = posts.poll(20, TimeUnit.SECONDS);
			assertTrue(post, post.contains("dtId=1234") && post.contains("spId=abc") && post.contains("deviceId=a1b2c3d4e5f60718"));
			// content is the decoded referrer in Base64 without line breaks.
			assertTrue(post, post.contains("content=" + Base64.encodeToString(
					"utm_source=ads&utm_content=1234biaabc".getBytes(), Base64.NO_WRAP)));
		} finally {
			// The proxy properties are cleared so that later tests connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			tracker.stop(0);
		}
	}

	@Test
	public void aReferrerThatDoesNotParseIsDroppedWithoutTouchingAdata() {
		start();
		// None of the three parses: one lacks "bia", one has three digits before it, and one has
		// no "=".
		for (String referrer : new String[] { "utm_content=1234abc", "utm_content=123biaabc", "utm_content" }) {
			Cocos2dxHelper.setStringForKey("referrer", referrer);
			ReferrerHelper.applyReferrer();
			assertEquals("", Cocos2dxHelper.getStringForKey("referrer", null));
			// adata1 keeps the "1" it holds after start, so a bad referrer changes nothing but the
			// emptied referrer key.
			assertEquals("1", Cocos2dxHelper.getStringForKey("adata1", null));
		}
	}
}
