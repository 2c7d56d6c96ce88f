/*
 * Robolectric tests that drive ActionDispatcher through action(code, a, b, c) and check the
 * intents started, dialogs shown and messages sent to the game. game() returns the messages queued
 * since its last call, each written as a code and its text, such as "-1018 {...}". serve and
 * Provider plug fake content providers into the resolver, so the gallery and contacts paths read
 * test data.
 */
package core.local.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.facebook.AccessToken;

import core.global.util.NativeHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTelephonyManager;

import pro.core.bidahero.R;

public class ActionDispatcherTest extends GameRun {
	@Test
	public void urlsNumbersAndScreensOpenTheirApps() {
		start();
		// Command 6 opens the URL, 7 dials, 41 opens Viber with the number encoded ("+1 23"
		// becomes tel:%2B1%2023) and 25 starts a raw action.
		action(6, "http://example.com/news", null, null);
		assertEquals("http://example.com/news", nextStarted().getDataString());
		action(7, "0901234567", null, null);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0901234567", dial.getDataString());
		action(41, "+1 23", null, null);
		Intent viber = nextStarted();
		assertEquals("com.viber.voip", viber.getComponent().getPackageName());
		assertEquals("tel:%2B1%2023", viber.getDataString());
		action(25, "android.settings.WIFI_SETTINGS", null, null);
		assertEquals("android.settings.WIFI_SETTINGS", nextStarted().getAction());
	}

	@Test
	public void smsComposersAndTheConfirmedSms() {
		start();
		action(9, "0901", "come play", null);
		Intent one = nextStarted();
		assertEquals("smsto:0901", one.getDataString());
		assertEquals("come play", one.getStringExtra("sms_body"));
		// Command 34 reads a JSON "recipient" list and joins it with ";" into one encoded smsto:
		// Uri.
		action(34, "{\"recipient\":[\"0901\",\"0902\"]}", "hi", null);
		assertEquals("smsto:" + Uri.encode("0901;0902"), nextStarted().getDataString());

		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		// Command 49 only asks first; idle() runs the looper so that the click's work has happened
		// before the check.
		action(49, "code 42", "8100", null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(sms.getLastSentTextMessageParams());
		action(49, "code 42", "8100", null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("8100", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("code 42", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void aPickedImageIsSavedForTheGameAndDeletedOnceRead() throws Exception {
		start();
		final File served = new File(game.getCacheDir(), "gallery.jpg");
		Files.write(served.toPath(), "jpeg".getBytes());
		serve("media", new Provider() { // a gallery's content Uri
			public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
				return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		});
		Uri photo = Uri.parse("content://media/photo/1");
		action(10, null, null, null);
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// No crop app is registered, so the picked Uri is copied straight to the game's file.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// substring(6) drops the six-character "-1018 " prefix.
		String path = new JSONObject(game().get(0).substring(6)).getString("path");
		assertEquals("jpeg", new String(Files.readAllBytes(new File(path).toPath())));
		// Command 30 tells the activity that the game has read the file, which deletes it.
		action(30, null, null, null);
		assertFalse(new File(path).exists());

		action(10, null, null, null);
		// A cancelled pick sends exactly one failure message and no path.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList("-1018 {\"ec\":1}"), game());
	}

	@Test
	public void cropAppsAreOfferedAndTheCroppedImageIsSaved() throws Exception {
		start();
		// Two crop apps that match the exact crop intent make onImagePicked show the chooser list.
		for (String app : new String[] { "crop.one", "crop.two" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = app;
			info.activityInfo.name = app + ".Crop";
			info.nonLocalizedLabel = app;
			shadowOf(game.getPackageManager()).addResolveInfoForIntent(
					new Intent("com.android.camera.action.CROP").setDataAndType(Uri.parse("content://media/photo/2"), "image/*"), info);
		}
		action(10, null, null, null);
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/photo/2")));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		View row = chooser.getListView().getAdapter().getView(1, null, null);
		assertEquals("crop.two", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		shadowOf(chooser).clickOnItem(1);
		ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(new ComponentName("crop.two", "crop.two.Crop"), crop.intent.getComponent());
		// The crop app's 4 by 4 bitmap is compressed into a non-empty file.
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		String path = new JSONObject(game().get(0).substring(6)).getString("path");
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void webAndHtmlDialogsShowTheirContentUntilClosed() {
		start();
		// Command 11 shows a web dialog whose loading background is visible while the page loads;
		// the back button dismisses it.
		action(11, "http://example.com/help", null, null);
		Dialog web = ShadowDialog.getLatestDialog();
		assertTrue(web.isShowing());
		assertEquals("http://example.com/help", shadowOf((WebView) web.findViewById(R.id.content)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.loading_bg).getVisibility());
		web.findViewById(R.id.backBtn).performClick();
		assertTrue(shadowOf(web).hasBeenDismissed());

		// Command 42 shows HTML with a title and button; command 43 with empty title and button
		// text hides both and loads the URL.
		action(42, "<b>Rules</b>", "Rules", "Got it");
		Dialog html = ShadowDialog.getLatestDialog();
		assertEquals("Rules", ((TextView) html.findViewById(R.id.content_title)).getText().toString());
		assertEquals(View.VISIBLE, html.findViewById(R.id.content_title).getVisibility());
		assertEquals("Got it", ((Button) html.findViewById(R.id.content_btn)).getText().toString());
		assertEquals("<b>Rules</b>", shadowOf((WebView) html.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data);
		html.findViewById(R.id.content_btn).performClick();
		assertTrue(shadowOf(html).hasBeenDismissed());

		action(43, "http://example.com/terms", "", "");
		Dialog page = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, page.findViewById(R.id.content_title).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.content_btn).getVisibility());
		assertEquals("http://example.com/terms", shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
		page.findViewById(R.id.content_back).performClick();
		assertTrue(shadowOf(page).hasBeenDismissed());
	}

	@Test
	public void googleLoginSendsTheProfileAndLogoutAsksForTheAccountAgain() throws Exception {
		// The account is added before start, so onCreate's connect finds it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
		start();
		action(14, null, null, null);
		JSONObject profile = new JSONObject(game().get(0).substring(6));
		// fullname is the part of the email before "@".
		assertEquals("ann", profile.getString("fullname"));
		assertEquals("ann@example.com", profile.getString("email"));
		// After command 13, logout (15) has no effect, and 14 still sends the same profile.
		action(13, null, null, null);
		action(15, null, null, null); // acts only while connected: nothing here
		action(14, null, null, null);
		assertEquals(Collections.singletonList("-1014 " + profile), game());

		// After command 12, logout takes effect, so 14 opens the account chooser (request 1101)
		// instead of sending a profile; cancelling it sends nothing.
		action(12, null, null, null);
		action(15, null, null, null);
		action(14, null, null, null);
		assertTrue(game().isEmpty());
		ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1101, chooser.requestCode);
		shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertTrue(game().isEmpty());
		action(15, null, null, null);
		action(14, null, null, null);
		chooser = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertTrue(game().get(0).startsWith("-1014 {"));
	}

	@Test
	public void theEmailChooserCarriesRecipientsSubjectAndText() {
		start();
		// Command 17 splits the recipients at ";" and wraps the mail intent in a chooser.
		action(17, "a@example.com;b@example.com", "Hello", "Body");
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "a@example.com", "b@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void purchasesAreUnpaidUntilTheStoreSaysPaid() throws Exception {
		start();
		action(19, "gold", "payload", "extra");
		action(48, "[\"a\",\"b\"]", "silver", "extra");
		// While unpaid, each purchase and consume reports ec 1; the null token is dropped from the
		// JSON.
		assertEquals(Arrays.asList("-1016 {\"ec\":1,\"sku\":\"gold\"}", "-1016 {\"ec\":1,\"sku\":\"silver\"}"), game());
		action(18, "none", null, null);
		assertEquals(Collections.singletonList("-1017 {\"ec\":1,\"token\":\"none\"}"), game());

		// Once the fake store reports paid, a purchase returns a token, and consuming that token
		// reports ec 0.
		InAppBilling.paid = true;
		action(19, "gold", "payload", "extra");
		String token = new JSONObject(game().get(0).substring(6)).getString("token");
		action(18, token, null, null);
		assertEquals(Collections.singletonList("-1017 {\"ec\":0,\"token\":\"" + token + "\"}"), game());
	}

	@Test
	public void facebookPagesAndTheStoreOpenInTheirAppElseTheBrowser() {
		start();
		action(21, null, null, null);
		// Command 21 with no id opens the configured page, and without the Facebook app it falls
		// back to the web address.
		assertEquals("https://www.facebook.com/YOUR_FACEBOOK_APP_ID", nextStarted().getDataString());
		ResolveInfo facebookApp = new ResolveInfo();
		facebookApp.activityInfo = new ActivityInfo();
		facebookApp.activityInfo.packageName = "com.facebook.katana";
		facebookApp.activityInfo.name = "Page";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123")), facebookApp);
		action(39, "123", null, null);
		assertEquals("fb://page/123", nextStarted().getDataString());
		// Commands 37 and 38 both open the store page, and with no store app they fall back to the
		// web address.
		action(37, null, null, null);
		assertEquals("https://play.google.com/store/apps/details?id=pro.core.bidahero", nextStarted().getDataString());
		action(38, null, null, null);
		assertEquals("https://play.google.com/store/apps/details?id=pro.core.bidahero", nextStarted().getDataString());
	}

	@Test
	public void anImageFileIsShared() throws Exception {
		start();
		File image = new File(game.getFilesDir(), "shot.png");
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new java.io.FileOutputStream(image));
		// Command 24 shares the file through a chooser as image/jpeg with a stream Uri.
		action(24, image.getPath(), null, null);
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
	}

	@Test
	public void noOpCommandsLeaveTheGameRunning() {
		start();
		// Commands 26, 27 and 28 send nothing to the game; command 33 copies its text to the
		// clipboard.
		action(26, "", null, null);
		action(27, null, null, null);
		action(28, "x", null, null);
		assertTrue(game().isEmpty());
		action(33, "still here", null, null);
		assertEquals("still here", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void hidingTheEditBoxReportsItClosed() {
		start();
		NativeHelper.showEditBox(1, "abc", 20, 0, 1, 10, 1, 100, 100, 100, 40);
		game();
		action(29, null, null, null);
		// Hiding the box with command 29 reports its text to the game as a closed edit.
		assertEquals(Collections.singletonList("edit 4 abc"), game());
	}

	@Test
	public void contactsGoToTheGame() throws Exception {
		start();
		// These are the Phone.DISPLAY_NAME and Phone.NUMBER column names, in the order
		// fetchContacts reads them.
		MatrixCursor rows = new MatrixCursor(new String[] { "display_name", "data1" });
		rows.addRow(new Object[] { "Ann", "0901" });
		rows.addRow(new Object[] { "Bob", "0902" });
		serve(ContactsContract.AUTHORITY, new Provider() {
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				return rows;
			}
		});
		action(31, null, null, null);
		assertEquals("-1019 {\"ec\":0,\"contacts\":[{\"name\":\"Ann\",\"phone\":\"0901\"},{\"name\":\"Bob\",\"phone\":\"0902\"}]}",
				game().get(0));
	}

	@Test
	public void thePickedDateGoesToTheGameAndABadValueStartsAtToday() {
		start();
		action(44, "05-03-2024", null, null);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// "05-03-2024" opens at month index 2, so the value is day, month and year; confirming
		// sends it back unchanged under 1034.
		assertEquals(2, picker.getDatePicker().getMonth());
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Collections.singletonList("-1034 05-03-2024"), game());
		// A value that does not parse opens the picker at today's date.
		action(44, "2024", null, null);
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
	}

	@Test
	public void aReminderIsSetInSecondsAndCancelled() {
		start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		action(50, "60", "Come back", "Your table waits");
		// Command 50 takes seconds, so "60" fires 60000 ms after now; command 51 cancels it.
		assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals("Come back", game.getSharedPreferences("alarm_name", 0).getString("AlarmTitle", null));
		action(51, null, null, null);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void adsShowHideAndReward() throws Exception {
		start();
		// Command 52 reads a JSON "type": 1 shows or hides a banner by unitId, and without "show"
		// it does nothing.
		action(52, "{\"type\":1,\"show\":1,\"unitId\":\"b1\"}", null, null);
		AdManager ads = AdManager.getInstance();
		assertEquals(View.VISIBLE, ads.bannerViews.get("b1").getVisibility());
		action(52, "{\"type\":1,\"show\":0}", null, null);
		assertEquals(View.GONE, ads.bannerViews.get("b1").getVisibility());
		action(52, "{\"type\":1}", null, null); // no "show": nothing happens
		assertEquals(View.GONE, ads.bannerViews.get("b1").getVisibility());

		assertTrue(ads.interstitialAd.isLoaded());
		action(52, "{\"type\":2}", null, null);
		// Type 2 shows the interstitial, and it is loaded again afterwards.
		assertTrue(ads.interstitialAd.isLoaded()); // shown, closed and loaded again

		action(52, "{\"type\":3,\"show\":1,\"x\":10,\"y\":20,\"width\":300,\"height\":250,\"isContent\":true,\"unitId\":\"n1\"}", null, null);
		// The native ad (type 3) needs 100 ms of looper time before the game gets -1037 with an
		// empty payload.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(Collections.singletonList("-1037 "), game());
		action(52, "{\"type\":3,\"show\":0}", null, null);

		ActionDispatcher.handleAdCommand("{\"type\":4,\"data\":\"{\\\"id\\\":3}\"}");
		ActionDispatcher.handleAdCommand("{\"type\":4,\"data\":\"{\\\"id\\\":4}\"}");
		// Two type 4 requests give, in order, a failure and then a completed result carrying id 3.
		assertEquals(Arrays.asList("-1035 {\"ec\":1}", "-1035 {\"id\":3,\"done\":true,\"ec\":0}"), game());
	}

	@Test
	public void orientationAndVibration() {
		start();
		// onAction's numbers: 35 with 1,1 asks for sensor landscape, 36 vibrates for 300 ms, and
		// 35 with 0,0 gives fixed portrait.
		NativeHelper.onAction(35, 1, 1);
		NativeHelper.onAction(36, 300, 0);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		NativeHelper.onAction(35, 0, 0);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
	}

	static void serve(String authority, Provider provider) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		// attachInfo gives the provider its context and authority before Robolectric's resolver
		// routes that authority's Uris to it.
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(authority, provider);
	}

	/** A content provider that serves nothing unless a test overrides it. */
	static class Provider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}
}
