package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the engine's GL view: a plain focusable view where the game would draw.
 */
public class Cocos2dxGLSurfaceView extends View {
	public static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 96, 48));
		setFocusable(true);
		setFocusableInTouchMode(true);
		mCocos2dxGLSurfaceView = this;
	}
}
