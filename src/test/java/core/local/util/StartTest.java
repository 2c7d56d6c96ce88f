/*
 * Checks a plain launch. The game becomes GameActivity.instance, and its root layout holds the
 * Cocos2d-x GL view, then the text field. adata1 is seeded to "1", data key 1 holds a value, and
 * unknown key 99 gives an empty string.
 */
package core.local.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import core.global.util.NativeHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

public class StartTest extends GameRun {
	@Test
	public void theLauncherStartsTheGameWithItsViewsSettingsAndPushToken() {
		start();
		RelativeLayout root = (RelativeLayout) game.getRootView();
		assertSame(GameActivity.instance, game);
		assertSame(root, ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView, root.getChildAt(0));
		assertSame(TextField.currentView, root.getChildAt(1));
		assertEquals("1", Cocos2dxHelper.getStringForKey("adata1", null));
		assertTrue(NativeHelper.getData(1).length() > 0);
		assertEquals("", NativeHelper.getData(99));
	}
}
