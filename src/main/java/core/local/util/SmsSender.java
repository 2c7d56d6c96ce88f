/*
 * Opens the device's SMS composer with recipients and body filled in; nothing is sent without the
 * user. One method takes a single recipient string, and the other reads a JSON object whose
 * "recipient" array is joined with semicolons. From KitKat on, an ACTION_SENDTO smsto: intent is
 * aimed at the default SMS app when there is one; older versions use ACTION_VIEW with the mms-sms
 * type and an "address" extra. Null arguments return without action, and other errors are printed.
 */
package core.local.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsSender {
	@SuppressLint("NewApi")
	public static void openSmsComposer(String to, String message)
	{
		if(to == null || message == null)
			return;
		try {
			Context context = GameActivity.instance;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String defaultSmsPackageName = Telephony.Sms
						.getDefaultSmsPackage(context);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + Uri.encode(to)));
				sendIntent.putExtra("sms_body", message);
				// With no default SMS app the package is left unset, and the system resolves the
				// intent.
				if (defaultSmsPackageName != null) {
					sendIntent.setPackage(defaultSmsPackageName);
				}

				context.startActivity(sendIntent);
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.putExtra("address", to);
				sendIntent.putExtra("sms_body", message);
				context.startActivity(sendIntent);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public static void openSmsComposerForRecipients(String data, String message)
	{
		if(data == null || message == null)
			return;
		try {
			JSONObject bundle = new JSONObject(data);
			// A missing "recipient" array throws JSONException, which is printed.
			JSONArray recipients= bundle.getJSONArray("recipient");
			String destination = "";
			for(int i = 0; i < recipients.length(); i++)
			{
				// For ["111","222"] the loop builds "111;222", with no trailing separator.
				destination += recipients.getString(i);
				if(i < recipients.length() - 1)
					destination += ";";
			}
			Context context = GameActivity.instance;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String defaultSmsPackageName = Telephony.Sms
						.getDefaultSmsPackage(context);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + Uri.encode(destination)));
				sendIntent.putExtra("sms_body", message);
				if (defaultSmsPackageName != null) {
					sendIntent.setPackage(defaultSmsPackageName);
				}

				context.startActivity(sendIntent);
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.putExtra("address", destination);
				sendIntent.putExtra("sms_body", message);
				context.startActivity(sendIntent);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
