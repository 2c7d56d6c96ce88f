/*
 * Builds a static JSON configuration: built-in defaults first, then overrides from the
 * /META-INF/app.properties resource, which is parsed as a JSON object, where only non-empty values
 * replace defaults. A non-empty "appsflyer" key then registers with AppsFlyerLib and sends
 * tracking, and on first run "dtid" and "spid" are stored as adata1 and adata2 in the Cocos2dx
 * preferences. initialize must run before any getConfigString call, since config starts null.
 */
package core.local.util;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
	private static JSONObject config = null;
	public static void initialize(Activity activity)
	{
		// Each call starts from fresh defaults, dropping earlier overrides.
		config = new JSONObject();
		try {
			config.put("dtid", "1");
			config.put("spid", "1");
			config.put("facebook", "YOUR_FACEBOOK_APP_ID");
			config.put("facebook-name", "Bida Hero");
			config.put("facebook-invite", "");
			config.put("facebook-invite-name", "");
			config.put("appsflyer", "");
		} catch (Exception e) {
		}
		try {
			
			// A missing resource returns null, which leaves only the defaults.
			InputStream is = activity.getClass().getResourceAsStream("/META-INF/app.properties");
            	StringBuilder out = new StringBuilder();
			if(is != null)
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without separators, which JSON parsing tolerates.
					out.append(line);
				}
				is.close();
				JSONObject obj = new JSONObject(out.toString());
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = obj.getString(key);
					if (value.length() > 0) {
						config.put(key, value);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException ex){
			// Malformed JSON propagates to the caller as IllegalArgumentException, while read
			// errors are only printed.
			throw new IllegalArgumentException();
		}
		String afKey = getConfigString("appsflyer");
		if(afKey.length() > 0)
		{
			AppsFlyerLib.setAppsFlyerKey(afKey);
			AppsFlyerLib.sendTracking(GameActivity.instance);
		}
		
		String value = Cocos2dxHelper.getStringForKey("adata1", null);
		// Stored only when adata1 is absent, so later launches keep the first values.
		if(value == null)
		{
			Cocos2dxHelper.setStringForKey("adata1", getConfigString("dtid"));
			Cocos2dxHelper.setStringForKey("adata2", getConfigString("spid"));
		}
		System.out.println(config.toString());
	}
	
	public static String getConfigString(String key, String def)
	{
		return config.optString(key, def);
	}
	
	public static String getConfigString(String key)
	{
		return getConfigString(key, "");
	}
	
}
