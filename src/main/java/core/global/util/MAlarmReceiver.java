/*
 * Schedules and shows local reminder notifications. SetAlarm saves a title and text in the
 * alarm_name preferences and registers a wall-clock alarm that broadcasts back to this receiver.
 * onReceive reads that text and posts a notification only when another app's task is on top. The
 * same preferences hold the ids that CancelAlarm and removeNotification use to undo the latest
 * alarm and notification. createNotification chooses by SDK level between Notification.Builder and
 * the older setLatestEventInfo call.
 */
package core.global.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.sigma.bida.Online;

import java.lang.reflect.Method;
import java.util.List;

import pro.core.bidahero.R;

public class MAlarmReceiver extends BroadcastReceiver {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onReceive(Context context, Intent intent) {
		// When this app is in front, nothing is shown and the stored NotificationId stays
		// unchanged.
		if (isApplicationBroughtToBackground(context)) {
			// create an intent with an action
			Intent i = new Intent(context, Online.class);
			// A request code taken from the clock keeps this PendingIntent distinct from earlier
			// ones built on an equal Intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					(int) System.currentTimeMillis(), i, 0);
			SharedPreferences prefs = context.getSharedPreferences("alarm_name",
					Context.MODE_PRIVATE);
			// Title and text come from the latest SetAlarm, and each falls back to a fixed default
			// if it was never stored.
			Notification notification = createNotification(
					context,
					pendingIntent,
					prefs.getString("AlarmTitle", "Bida Hero"), 
					prefs.getString("AlarmContent", "Bida Hero"), 
					R.drawable.icon);
			// The int cast keeps the low 32 bits of the millisecond clock, so the id can be
			// negative. It is saved so removeNotification can cancel this notification.
			int notificationId = (int) System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("NotificationId", notificationId);
			edit.commit();
		}
	}

	/**
	 * Asks for the single topmost task and returns true only when a task exists and its top
	 * activity belongs to another package. An empty list counts as foreground and gives false.
	 */
	private boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancels only the notification whose id was saved last. With none saved, it cancels id 0.
	 */
	public static void removeNotification(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("alarm_name",
				Context.MODE_PRIVATE);
		int notificationId = prefs.getInt("NotificationId", 0);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	public static Notification createNotification(Context context,
			PendingIntent intent, String title, String desc, int icon) {
		Notification notification = null;
		if (isNotificationBuilderSupported()) {
			// Build notification in a modern way
			notification = buildNotificationWithBuilder(context, intent, title,
					desc, icon);
		} else {
			// Build notification in deprecated way
			notification = buildNotificationPreHoneycomb(context, intent, title,
					desc, icon);
		}

		return notification;
	}

	/**
	 * True only on SDK 16 or later and when Notification$Builder loads by name. Older devices take
	 * the reflective path.
	 */
	public static boolean isNotificationBuilderSupported() {
		boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

		if (supported) {
			try {
				Class<?> cls = Class.forName("android.app.Notification$Builder");

				if (cls == null)
					supported = false;
			} catch (ClassNotFoundException e) {
				supported = false;
			}
		}

		return supported;
	}

	@SuppressWarnings("deprecation")
	private static Notification buildNotificationPreHoneycomb(Context context,
			PendingIntent intent, String title, String desc, int icon) {
		// Ticker text is empty; title, text and tap intent are attached below.
		Notification notification = new Notification(icon, "",
				System.currentTimeMillis());

		// Original signature: setLatestEventInfo(context, title, desc, intent);
		// it is called through reflection.
		try {
			Method method = notification.getClass().getMethod(
					"setLatestEventInfo", Context.class, CharSequence.class,
					CharSequence.class, PendingIntent.class);
			// Any failure, such as the method being absent, is swallowed and leaves the
			// notification without title, text or tap action.
			method.invoke(notification, context, title, desc, intent);
		} catch (Exception e) {

		}

		return notification;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Notification buildNotificationWithBuilder(Context context,
			PendingIntent intent, String title, String desc, int icon) {
		Notification notification = null;
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title).setContentText(desc)
				.setContentIntent(intent).setSmallIcon(icon);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		return notification;
	}

	/**
	 * Only one title, text and AlarmId are kept. A newer call therefore replaces the text an older
	 * pending alarm will show, and CancelAlarm can reach only the newest alarm.
	 */
	public static void SetAlarm(Context context, int secondsFromNow,
			String title, String content) {
		int notificationId = (int) System.currentTimeMillis();
		SharedPreferences prefs = context.getSharedPreferences("alarm_name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("AlarmTitle", title);
		edit.putString("AlarmContent", content);
		edit.putInt("AlarmId", notificationId);
		edit.commit();
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MAlarmReceiver.class);
		// CancelAlarm must reproduce this time-based request code, together with an equal Intent,
		// to find this PendingIntent again.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
				notificationId, intent, 0);
		// Multiplying by 1000L keeps the arithmetic in long: 3,000,000 seconds is 3,000,000,000
		// ms, which is beyond int range.
		long triggerTime = System.currentTimeMillis()
				+ (secondsFromNow * 1000L);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
	}

	public static void CancelAlarm(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("alarm_name",
				Context.MODE_PRIVATE);
		int alarmId = prefs.getInt("AlarmId", 0);
		// A stored 0, the default when SetAlarm never ran, skips cancelling.
		if (alarmId != 0) {
			PendingIntent intent = PendingIntent.getBroadcast(context, alarmId,
					new Intent(context, MAlarmReceiver.class), 0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(intent);
		}
	}

}
