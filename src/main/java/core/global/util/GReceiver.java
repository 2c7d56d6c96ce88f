/*
 * Handles push messaging: a token is loaded from preferences or obtained by GCM registration, and
 * incoming pushes become notifications. TokenId is static state shared by loadToken,
 * SubscribeAsyncTask and any other reader. Registration runs in doInBackground, while saving and
 * dispatching the token run afterward in onPostExecute on the main thread. onReceive turns a push
 * that carries a message extra into a notification that opens Online, and briefly wakes the
 * screen.
 */
package core.global.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sigma.bida.Online;

import core.local.util.ActionDispatcher;
import core.local.util.GameActivity;

import java.util.Timer;
import java.util.TimerTask;

import pro.core.bidahero.R;

public class GReceiver extends BroadcastReceiver {
	/**
	 * Cached registration token, where null or empty means none is known yet. loadToken and
	 * registration write it, and onPostExecute reads it.
	 */
	public static String TokenId;

	// GCM
	public static void loadToken() {
		// Preferences are read only when no token is held in memory, so a token already set by
		// registration is kept. An absent key yields an empty string.
		if (TokenId == null || TokenId.length() == 0)
			TokenId = GameActivity.instance
					.getSharedPreferences("tokenid", Context.MODE_PRIVATE)
					.getString("token", "");
		if (TokenId != null && TokenId.length() != 0) {
			System.out.println("Found token " + TokenId);
		}
	}

	public static class SubscribeAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				String SENDER_ID = "YOUR_GCM_SENDER_ID";
				GoogleCloudMessaging gcm = GoogleCloudMessaging
						.getInstance(GameActivity.instance);
				// On any failure TokenId keeps its earlier value, so a token cached by loadToken
				// is still saved and dispatched in onPostExecute.
				TokenId = gcm.register(SENDER_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TokenId != null && TokenId.length() != 0) {
				SharedPreferences prefs = GameActivity.instance
						.getSharedPreferences("tokenid", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("token", TokenId);
				edit.commit();
				super.onPostExecute(result);
				System.out.println("load token " + TokenId);
				// Hands the token to ActionDispatcher under key 1.
				ActionDispatcher.putMessage(1, "" + TokenId);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		String params = intent.getStringExtra("param");
		if (message != null && message.length() > 0) {
			// create an intent with an action
			Intent i = new Intent(context, Online.class);
			i.putExtra("message", message);
			i.putExtra("params", params);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so tapping opens Online with the latest message and params.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(message).setContentIntent(pendingIntent)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.getNotification();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id R.string.app_name makes each push replace the previous notification
			// instead of stacking with it.
			notificationManager.notify(R.string.app_name, notification);

			PowerManager pm = ((PowerManager) context
					.getSystemService(Context.POWER_SERVICE));
			// Turns the screen on for the push; the timer releases the lock after 5000 ms, then ends.
			final PowerManager.WakeLock wakeLock = pm.newWakeLock(
					PowerManager.FULL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH"); //$NON-NLS-1$
			wakeLock.acquire();
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					wakeLock.release();
					timer.cancel();
				}
			};
			timer.schedule(task, 5000);
		}
	}
}
