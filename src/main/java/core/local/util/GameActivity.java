/*
 * Hosts the engine's GL view in a RelativeLayout with the text field above it, and carries out the
 * Android work the game asks for: image picking and cropping, purchases, pages, contacts, SMS and
 * sign-in callbacks. Work submitted through runWhenReady before onCreate has finished is held in a
 * static list and run once setup ends. An image flows from showImagePicker through
 * onActivityResult and onImagePicked, then on to saveImage directly or after a crop app, and
 * onImageReady deletes the file afterwards. Each result reaches the game through send or
 * NativeHelper.putData under an ActionDispatcher code.
 */
package core.local.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.InAppBilling;

import core.global.util.GReceiver;
import core.global.util.MAlarmReceiver;
import core.global.util.NativeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: the engine's view with the edit box over it, and the Android work that
 * ActionDispatcher hands over. Results go to the game as {"ec":0,...} or {"ec":1}.
 */
public class GameActivity extends FacebookLogin {
	/**
	 * onActivityResult matches these request codes; every result also reaches the Google helper
	 * first, whatever its code.
	 */
	private static final int PICK_IMAGE = 1201, CROP_IMAGE = 1202;

	/**
	 * Set first in onCreate; AppConfig and the helpers read it.
	 */
	public static GameActivity instance;
	/**
	 * Work that came before the game was up; onCreate runs it once it has finished.
	 */
	private static final ArrayList<Runnable> heldWork = new ArrayList<Runnable>();
	/**
	 * Only onCreate sets this, after all of its setup; being static, it stays true for the life of
	 * the process.
	 */
	private static boolean ready;

	/**
	 * Created in onCreate, so openGameCenter, closeGameCenter and onActivityResult need onCreate
	 * to have run.
	 */
	GooglePlusLogin helper;
	private RelativeLayout root;
	/**
	 * The file saveImage last wrote; it stays on disk until onImageReady.
	 */
	private File pickedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the static already points at this activity during the
		// superclass's setup.
		instance = this;
		super.onCreate(savedInstanceState);
		root = new RelativeLayout(this);
		// mGLSurfaceView is read after super.onCreate, and added before the text field so the
		// field sits above it.
		root.addView(mGLSurfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextField.currentView = new TextField(this);
		TextField.create(root);
		setContentView(root);
		initFacebook(savedInstanceState);
		helper = new GooglePlusLogin();
		helper.init(this);
		helper.connect();
		AdManager.getInstance().initAds();
		GReceiver.loadToken();
		new GReceiver.SubscribeAsyncTask().execute();
		// Set only after the views, sign-in, ads and push setup exist, so queued work can rely on
		// them.
		ready = true;
		// onCreate runs on the UI thread, so runOnUiThread runs each held item at once, in the
		// order it was queued.
		for (Runnable work : heldWork)
			runOnUiThread(work);
		// Emptied after the replay; because ready now stays true, later work never joins the list.
		heldWork.clear();
	}

	public View getRootView() {
		return root;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the game removes the reminder notification; the receiver tests check this
		// through pause and resume.
		MAlarmReceiver.removeNotification(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		helper.handleActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop passes null, which saveImage reports as {"ec":1}; a crop's
		// bitmap comes back in the "data" extra.
		if (requestCode == PICK_IMAGE)
			onImagePicked(resultCode == RESULT_OK ? data : null);
		else if (requestCode == CROP_IMAGE)
			saveImage(resultCode == RESULT_OK ? data.getParcelableExtra("data") : null);
	}

	static void runWhenReady(Runnable runnable) {
		// Before onCreate finishes, work is queued rather than run, because instance and the views
		// may not exist yet.
		if (ready)
			instance.runOnUiThread(runnable);
		else
			heldWork.add(runnable);
	}

	/**
	 * The device's ANDROID_ID; named apart from Context.getDeviceId, which API 34 added.
	 */
	static String getAndroidDeviceId() {
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Sends {"ec":0} or {"ec":1} with the given name and value pairs under code.
	 */
	private static void send(int code, boolean success, Object... fields) {
		// fields alternate name and value and so must have an even length. For example, send(1018,
		// true, "path", "/f") gives {"ec":0,"path":"/f"}.
		try {
			JSONObject result = new JSONObject().put("ec", success ? 0 : 1);
			for (int i = 0; i < fields.length; i += 2)
				result.put((String) fields[i], fields[i + 1]);
			NativeHelper.putData(code, result.toString());
		} catch (JSONException e) {
			// A JSONException is only logged, so the game gets no message for that code.
			e.printStackTrace();
		}
	}

	void setOrientation(boolean landscape, boolean sensor) {
		// Sensor modes allow either of the two landscape or portrait sides; for example,
		// landscape=true and sensor=true give SENSOR_LANDSCAPE.
		if (landscape)
			setRequestedOrientation(sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/* IMAGE */

	void showImagePicker() {
		// The chosen image's Uri comes back to onActivityResult under PICK_IMAGE.
		startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
	}

	/**
	 * Offers the picked image to the crop apps: none uses it as it is, one is started, several are
	 * offered in a list.
	 */
	private void onImagePicked(Intent data) {
		// A result with no Uri is treated the same as a cancel.
		if (data == null || data.getData() == null) {
			saveImage(null);
			return;
		}
		Intent crop = new Intent("com.android.camera.action.CROP");
		crop.setDataAndType(data.getData(), "image/*");
		// This asks the crop app to return the bitmap itself, which onActivityResult reads from
		// the "data" extra.
		crop.putExtra("return-data", true);
		PackageManager pm = getPackageManager();
		final ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (ResolveInfo app : pm.queryIntentActivities(crop, 0)) {
			ListItem item = new ListItem();
			item.label = app.loadLabel(pm);
			item.icon = app.loadIcon(pm);
			// Each intent names its app's component explicitly, so the chosen app is started with
			// no system chooser.
			item.intent = new Intent(crop).setComponent(
					new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
			items.add(item);
		}
		if (items.isEmpty()) {
			// With no crop app installed, the picked Uri is copied as it is.
			saveImage(data.getData());
		} else if (items.size() == 1) {
			startActivityForResult(items.get(0).intent, CROP_IMAGE);
		} else {
			new AlertDialog.Builder(this).setAdapter(new AppListAdapter(this, items),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// which is the row's index, and rows follow the order of items.
							startActivityForResult(items.get(which).intent, CROP_IMAGE);
						}
					}).show();
		}
	}

	/**
	 * Writes the image, a Uri or a Bitmap, to the app's file and hands its path to the game; null
	 * reports a failure.
	 */
	private void saveImage(Object image) {
		try {
			if (image == null)
				throw new IllegalArgumentException("no image");
			// The name is fixed, so each pick overwrites the last one.
			pickedImage = new File(getFilesDir(), "picked_image.jpg");
			OutputStream out = new FileOutputStream(pickedImage);
			// A cropped Bitmap is re-encoded as JPEG at quality 90. A Uri's bytes are copied
			// unchanged, so the file keeps the source's format whatever its name.
			if (image instanceof Bitmap) {
				((Bitmap) image).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				InputStream in = getContentResolver().openInputStream((Uri) image);
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream; with a non-empty buffer it never
				// returns 0.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				in.close();
			}
			out.close();
			send(ActionDispatcher.ERROR_CODE_1018, true, "path", pickedImage.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			send(ActionDispatcher.ERROR_CODE_1018, false);
		}
	}

	void onImageReady() {
		// Does nothing when there is no file, for example after a failed pick.
		if (pickedImage != null)
			pickedImage.delete();
		pickedImage = null;
	}

	/* GOOGLE */

	void openGameCenter() {
		helper.connect();
	}

	void closeGameCenter() {
		helper.disconnect();
	}

	/* BILLING */

	/**
	 * Command 19 gives one payload string and 48 two; the store keeps them as a JSON array.
	 */
	void purchase(final String sku, String... payload) {
		// The payloads become a JSON array string. For example, purchase("gold", "payload") sends
		// ["payload"], and two payloads "a" and "b" send ["a","b"].
		InAppBilling.purchase(sku, new JSONArray(Arrays.asList(payload)).toString(), new InAppBilling.Listener() {
			public void onBillingResult(boolean ok, String token) {
				// sku is final so that the listener can report which item the result is for.
				send(ActionDispatcher.ERROR_CODE_1016, ok, "sku", sku, "token", token);
			}
		});
	}

	void consumePurchase(String token) {
		InAppBilling.consume(token, new InAppBilling.Listener() {
			public void onBillingResult(boolean ok, String token) {
				send(ActionDispatcher.ERROR_CODE_1017, ok, "token", token);
			}
		});
	}

	/* PAGES */

	/**
	 * Opens uri where an app answers it, else the web address.
	 */
	private void view(String uri, String webUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		if (getPackageManager().resolveActivity(intent, 0) == null)
			intent.setData(Uri.parse(webUri));
		startActivity(intent);
	}

	void openPage(String id) {
		// An empty id opens the configured "facebook" page; id must not be null.
		if (id.length() == 0)
			id = AppConfig.getConfigString("facebook");
		view("fb://page/" + id, "https://www.facebook.com/" + id);
	}

	void openStore() {
		view("market://details?id=" + getPackageName(),
				"https://play.google.com/store/apps/details?id=" + getPackageName());
	}

	void rateApp() {
		openStore();
	}

	void showScreen(String action) {
		// The game gives a full action name such as android.settings.WIFI_SETTINGS.
		startActivity(new Intent(action));
	}

	void fetchContacts() throws JSONException {
		JSONArray contacts = new JSONArray();
		// getString(0) and getString(1) depend on this projection order: name, then number. Each
		// phone row is one entry, so a contact with two numbers appears twice.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		while (cursor.moveToNext())
			contacts.put(new JSONObject().put("name", cursor.getString(0)).put("phone", cursor.getString(1)));
		cursor.close();
		send(ActionDispatcher.ERROR_CODE_1019, true, "contacts", contacts);
	}

	/**
	 * From API 19 the dialog keeps the game's immersive full screen.
	 */
	void applyImmersiveToDialog(Dialog dialog) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Asks before sending content by SMS to receiver; no sends nothing.
	 */
	void showAlert(final String content, final String receiver) {
		new AlertDialog.Builder(this).setMessage("Send \"" + content + "\" to " + receiver + "?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The SMS goes out only on the positive button, with no sent or delivery
						// intents, so the game gets no result for it.
						SmsManager.getDefault().sendTextMessage(receiver, null, content, null, null);
					}
				}).setNegativeButton(android.R.string.no, null).show();
	}

	/* FACEBOOK */

	@Override
	public String getAppId() {
		return AppConfig.getConfigString("facebook");
	}

	@Override
	public String getAppName() {
		return AppConfig.getConfigString("facebook-name");
	}

	@Override
	public void onLoginResult(boolean success) {
		try {
			// The user info is parsed from its string form and gets "ec":0 added, so its fields
			// sit at the top level of the message.
			if (success)
				NativeHelper.putData(ActionDispatcher.ERROR_CODE_1011,
						new JSONObject(getUserInfo().toString()).put("ec", 0).toString());
			else
				send(ActionDispatcher.ERROR_CODE_1011, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShareResult(boolean success) {
		send(ActionDispatcher.ERROR_CODE_1012, success);
	}

	@Override
	public void onInviteResult(String toIds) {
		// Always reported as a success, carrying whatever ids the dialog returned.
		send(ActionDispatcher.ERROR_CODE_1013, true, "to", toIds);
	}

	@Override
	public void onInvitableFriendsLoaded(JSONArray result) {
		// A null list reports {"ec":1}, and the "friends" key is dropped.
		send(ActionDispatcher.ERROR_CODE_1015, result != null, "friends", result);
	}
}
