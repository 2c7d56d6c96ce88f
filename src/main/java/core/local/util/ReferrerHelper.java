/*
 * Captures an install referrer and reports campaign data once. storeReferrer waits until
 * GameActivity is ready, decodes the referrer and saves it under the key referrer, then calls
 * applyReferrer to parse it. A valid content value starts ReferrerTask, which posts to a tracking
 * endpoint off the main thread. The saved key is cleared after the request is queued, or when
 * parsing finds nothing usable, so a later applyReferrer call sends nothing.
 */
package core.local.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLDecoder;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ReferrerHelper {
	public static void storeReferrer(final Context context, final Intent intent) {
		GameActivity.runWhenReady(new Runnable() {
			public void run() {
				try {
					Cocos2dxHelper.setStringForKey("referrer", URLDecoder
							.decode(intent.getStringExtra("referrer"), "UTF-8"));
					applyReferrer();
				}

				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs requestAffiliate off the main thread with params in the order dtId, spId, full
	 * referrer.
	 */
	private static class ReferrerTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			requestAffiliate(params[0], params[1], params[2]);
			return null;
		}

	}

	public static void applyReferrer() {
		try {
			String content = Cocos2dxHelper.getStringForKey("referrer", "");
			if (content.length() == 0)
				return;
			String[] pairs = content.split("&");
			for (String pair : pairs) {
				int index = pair.indexOf("=");
				String name = pair.substring(0, index), value = pair
						.substring(index + 1);
				if (name.equals("content") || name.equals("utm_content")) {
					// For example, 1234bia77 splits into 1234 and 77. A value without bia has one
					// part, so reading parts[1] throws into the catch, which clears the referrer.
					String[] parts = value.split("bia");
					String adata1 = parts[0].trim(), adata2 = parts[1].trim(),
							referrer = content;
					// adata1 must parse as positive and be exactly four characters, so 0012 passes
					// while 12 or -123 fails. A failure breaks out of the loop and the referrer is
					// cleared.
					if (Integer.parseInt(adata1) > 0
							&& adata1.length() == 4
							&& adata2.length() > 0) {
						Cocos2dxHelper.setStringForKey("adata1", adata1);
						Cocos2dxHelper.setStringForKey("adata2", adata2);
						new ReferrerTask()
								.execute(adata1, adata2, referrer);
						// Returning skips the clear below; requestAffiliate clears the key once
						// the request is queued.
						return;
					}
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Cocos2dxHelper.setStringForKey("referrer", "");
	}

	public static void requestAffiliate(final String dtId, final String spId,
			final String content) {
		try {
			RequestQueue queue = Volley.newRequestQueue(GameActivity.instance);
			final StringRequest postRequest = new StringRequest(
					Request.Method.POST,
					"http://tracking.example:8820/app/launch",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				@Override
				protected HashMap<String, String> getParams() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("dtId", dtId);
					map.put("spId", spId);
					map.put("deviceId", GameActivity.getAndroidDeviceId());
					map.put("appName", "bia");
					map.put("platform", "android");
					// The whole decoded referrer is sent Base64-encoded without line breaks, with
					// getBytes using the platform default charset.
					map.put("content", Base64.encodeToString(content.getBytes(), Base64.NO_WRAP));
					return map;
				}
			};
			DefaultRetryPolicy retry = new DefaultRetryPolicy(15000, 1, 1.0F);
			postRequest.setRetryPolicy(retry);
			queue.add(postRequest);

			// The key is cleared after queueing rather than on response, so a failed post is not
			// attempted again.
			Cocos2dxHelper.setStringForKey("referrer", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
