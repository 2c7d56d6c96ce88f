/*
 * Checks how AppConfig.initialize lays a JSON settings file over the bundled defaults after a
 * normal start. A non-empty value replaces its default, an empty one keeps it, and JSON that does
 * not parse makes initialize throw.
 */
package core.local.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

public class AppConfigTest extends GameRun {
	/** Reads the settings again with this JSON in place of the bundled file. */
	private void initializeWith(String json) throws Exception {
		// The file goes under the classpath root that the test classes load from, so initialize
		// finds it as META-INF/app.properties. Deleting it in finally keeps later tests on the
		// bundled file even when initialize throws.
		File file = new File(GameRun.class.getResource("/").toURI().resolve("META-INF/app.properties"));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		try {
			AppConfig.initialize(game);
		} finally {
			file.delete();
		}
	}

	@Test
	public void bundledSettingsOverrideOnlyWithValuesAndStartTracking() throws Exception {
		start();
		assertEquals("YOUR_FACEBOOK_APP_ID", game.getAppId());
		initializeWith("{\"facebook\":\"42\",\"facebook-name\":\"\",\"dtid\":\"7\",\"appsflyer\":\"key1\"}");
		assertEquals("42", game.getAppId());
		assertEquals("Bida Hero", game.getAppName());
		// AppsFlyerLib.sendTracking counts launches per developer key in the appsflyer
		// preferences, so 1 means tracking ran once with key1.
		assertEquals(1, game.getSharedPreferences("appsflyer", 0).getInt("key1", 0));
		// adata1 was seeded on the first run and stays
		assertEquals("1", Cocos2dxHelper.getStringForKey("adata1", null));
	}

	@Test
	public void malformedSettingsStopTheStart() throws Exception {
		start();
		try {
			initializeWith("{\"facebook\":");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
