/*
 * Drives a single EditText overlaid on the game's GL surface as the native edit box. create must
 * run once after currentView is assigned, and it wires the view as its own text and editor
 * listener. For each request, showWithData positions and configures the view, fills in the text
 * and shows the keyboard. Edits, editor actions, the Back key and hide all report the current text
 * to Cocos2dxHelper through checkModified, while the ready flag mutes reports during setup. Focus
 * returns to the GL surface whenever the field closes.
 */
package core.local.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("NewApi")
public class TextField extends EditText implements TextWatcher,
		EditText.OnEditorActionListener {
	/**
	 * IME options saved by create. Each show ORs its action onto this base, so actions from
	 * earlier shows do not pile up.
	 */
	public static int imeDef;

	/**
	 * Must be assigned before create is called; getInstance returns it rather than building a new
	 * view.
	 */
	public static TextField currentView;
	int id;

	/**
	 * Text length and caret set on each show. currentCaret is compared with the live caret in
	 * onEditorAction.
	 */
	int currentLength;
	int currentCaret;
	/**
	 * False while showWithData configures the view, so its setText and append send no reports.
	 */
	boolean ready;

	public TextField(Context context) {
		super(context, null);
	}

	public TextField(Context context, AttributeSet set) {
		super(context, set);
	}

	public TextField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static void create(ViewGroup gl) {
		currentView.addTextChangedListener(currentView);
		currentView.setOnEditorActionListener(currentView);
		currentView.setCursorVisible(false);
		gl.addView(currentView);
		currentView.setSingleLine();
		currentView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Save default IME configuration
		imeDef = currentView.getImeOptions();
		currentView.setTextSize(1f);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			currentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Changes that neither insert nor remove characters are ignored.
		if (count != 0 || before != 0)
			checkModified(id, getText().toString(), getSelectionStart(),
					length(), 0);
	}

	// actionKey: 0 text changed, 1 editor action, 2 closed
	void checkModified(final int id, String text, int caret, int length,
			int actionKey) {
		// The id, text, caret and length arguments do not shape the report. It sends the view's
		// live text with code 2, 3 or 4 for actionKey 0, 1 or 2, and sends nothing for any other
		// key.
		if (!ready)
			return;
		switch (actionKey) {
		case 0:
			Cocos2dxHelper.setEditTextDialogChange(2, getText().toString());
			break;
		case 1:
			Cocos2dxHelper.setEditTextDialogChange(3, getText().toString());
			break;
		case 2:
			Cocos2dxHelper.setEditTextDialogChange(4, getText().toString());
			break;
		}
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		int length = getText().length();
		int caret = getSelectionStart();

		// The inner first clause is false whenever the outer one holds, so this branch covers
		// IME_NULL with no event or a non-down event. Any IME action, or an Enter key-down, goes
		// below instead.
		if (actionId == EditorInfo.IME_NULL
				&& (actionId != EditorInfo.IME_NULL || event == null || event
						.getAction() != KeyEvent.ACTION_DOWN)) {
			// normal character change
			boolean cursorChanged = caret != currentCaret;
			if (cursorChanged)
				checkModified(id, getText().toString(), caret, length, 0);
			return false;
		}
		// hide already reports code 4 with the text, so an editor action sends 4 and then 3.
		hide();
		checkModified(id, getText().toString(), caret, length, 1);
		return true;
	}

	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key code is checked, so the down and up events of Back each report code 4.
		// Calling super still lets the keyboard close.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView.requestFocus();
			final int caret = getSelectionStart();
			checkModified(id, getText().toString(), caret, length(), 2);
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public static TextField getInstance() {
		return currentView;
	}

	public void showWithData(final int id, final String data,
			final float fontSize, final int inputType, final int inputFlag,
			final int maxLength, final int returnType, float x, float y,
			float w, float h) {
		ready = false;

		this.id = id;
		currentLength = data.length();
		currentCaret = currentLength;

		setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) w, (int) h);

		// Margins turn the centre point into a top-left corner: x 200, y 100, w 300, h 50 give
		// left 50 and top 75.
		layoutParams.leftMargin = (int) (x - w / 2);
		layoutParams.topMargin = (int) (y - h / 2);

		currentView.setLayoutParams(layoutParams);

		int imeOptions = imeDef;
		switch (returnType) {
		case 0:
			imeOptions |= EditorInfo.IME_ACTION_NONE;
			break;
		case 1:
			imeOptions |= EditorInfo.IME_ACTION_DONE;
			break;
		case 2:
			imeOptions |= EditorInfo.IME_ACTION_SEND;
			break;
		case 3:
			imeOptions |= EditorInfo.IME_ACTION_SEARCH;
			break;
		case 4:
			imeOptions |= EditorInfo.IME_ACTION_GO;
			break;
		case 5:
			imeOptions |= EditorInfo.IME_ACTION_NEXT;
			break;
		default:
			imeOptions |= EditorInfo.IME_ACTION_NONE;
			break;
		}

		this.setImeOptions(imeOptions);
		// Unknown inputType values leave 0, the null type, and the flag below is ORed onto it.
		int modeInputType = 0;
		switch (inputType) {
		case 0:
			modeInputType = EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
					| EditorInfo.TYPE_CLASS_TEXT;
			break;
		case 1:
			modeInputType = EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| EditorInfo.TYPE_CLASS_TEXT;
			break;
		case 2:
			modeInputType = EditorInfo.TYPE_CLASS_NUMBER
					| EditorInfo.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case 3:
			modeInputType = EditorInfo.TYPE_CLASS_PHONE;
			break;
		case 4:
			modeInputType = EditorInfo.TYPE_CLASS_TEXT
					| EditorInfo.TYPE_TEXT_VARIATION_URI;
			break;
		case 5:
			modeInputType = EditorInfo.TYPE_CLASS_NUMBER
					| EditorInfo.TYPE_NUMBER_FLAG_SIGNED
					| EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case 6:
			modeInputType = EditorInfo.TYPE_CLASS_TEXT;
			break;
		}

		setInputType(modeInputType);

		int flagInputType = 0;
		// inputFlag 0 makes a password of the chosen mode, keeping its flags: a number password for
		// number and phone modes, else a text one. Unknown values add nothing.
		switch (inputFlag) {
		case 0:
			// A mode with class 0, from an unknown inputType, falls to the text password.
			flagInputType = (modeInputType & EditorInfo.TYPE_MASK_CLASS) > EditorInfo.TYPE_CLASS_TEXT
					? EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD
					: EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
			modeInputType &= EditorInfo.TYPE_MASK_FLAGS;
			break;
		case 1:
			flagInputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			break;
		case 2:
			flagInputType = EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS;
			break;
		case 3:
			flagInputType = EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES;
			break;
		case 4:
			flagInputType = EditorInfo.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		}
		setInputType(modeInputType | flagInputType);
		if (maxLength > 0) {
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		} else {
			// A maxLength of zero or less still caps input at 1000 characters.
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
		}

		InputMethodManager imm = (InputMethodManager) Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// If focus cannot be taken, the keyboard is hidden and focus goes back to the GL surface,
		// but the text is still filled in.
		if (requestFocus()) {
			imm.showSoftInput(this, 0);
		} else
			hide();
		// Clearing and then appending leaves the caret at the end of data.
		setText("");
		append(data);
		ready = true;
		// Reports the starting text once, after ready is set.
		checkModified(id, getText().toString(), currentCaret, currentLength, 0);
	}

	/**
	 * Static, so the GL side can close the field at any time. Any exception is swallowed. The
	 * closing report goes through checkModified and stays silent unless ready is true.
	 */
	public static void hide() {
		try {
			InputMethodManager imm = (InputMethodManager) Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
			Cocos2dxGLSurfaceView.mCocos2dxGLSurfaceView.requestFocus();
			System.out.println("currentView.hide");
			if (currentView != null)
				currentView.checkModified(
						0,
						currentView.getText().toString(),
						currentView.getText().toString().length() - 1,
						currentView.getText().toString().length(), 2);
		} catch (Exception ex) {

		}
	}

}
