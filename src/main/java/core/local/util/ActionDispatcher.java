/*
 * Turns integer command codes and string or int arguments into Android actions, always by posting
 * a Runnable to the UI thread of GameActivity.instance, so every entry point needs that instance
 * to be set first. runUiCommand handles orientation and vibration, while runAction covers intents
 * (browser, dialer, mail, image share, a call handed to an external app), purchases, screens, SMS
 * via SmsSender, alarms, ads via handleAdCommand and three kinds of dialog built here. Work inside
 * the posted Runnable that throws is caught and printed, so a bad argument aborts only that one
 * action. A picked date is sent back through NativeHelper.putData under ERROR_CODE_1034.
 */
package core.local.util;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import core.global.util.MAlarmReceiver;
import core.global.util.NativeHelper;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import pro.core.bidahero.R;

@SuppressLint("NewApi")
public class ActionDispatcher {
	/**
	 * Public, non-final negative codes; of these, only ERROR_CODE_1034 is read in this file, as
	 * the key for the date chosen in showDatePicker.
	 */
	public static int ERROR_CODE_1011 = -1011;
	public static int ERROR_CODE_1012 = -1012;
	public static int ERROR_CODE_1013 = -1013;
	public static int ERROR_CODE_1014 = -1014;
	public static int ERROR_CODE_1015 = -1015;
	public static int ERROR_CODE_1016 = -1016;
	public static int ERROR_CODE_1017 = -1017;
	public static int ERROR_CODE_1018 = -1018;
	public static int ERROR_CODE_1019 = -1019;
	public static int ERROR_CODE_1020 = -1020;
	public static int ERROR_CODE_1021 = -1021;
	public static int ERROR_CODE_1022 = -1022;
	public static int ERROR_CODE_1023 = -1023;
	public static int ERROR_CODE_1024 = -1024;
	public static int ERROR_CODE_1025 = -1025;
	public static int ERROR_CODE_1026 = -1026;
	public static int ERROR_CODE_1027 = -1027;
	public static int ERROR_CODE_1028 = -1028;
	public static int ERROR_CODE_1029 = -1029;
	public static int ERROR_CODE_1030 = -1030;
	public static int ERROR_CODE_1031 = -1031;
	public static int ERROR_CODE_1032 = -1032;
	public static int ERROR_CODE_1033 = -1033;
	public static int ERROR_CODE_1034 = -1034;
	public static int ERROR_CODE_1035 = -1035;
	public static int ERROR_CODE_1036 = -1036;
	public static int ERROR_CODE_1037 = -1037;
	
	/**
	 * Maps a code to its text; putting the same code twice replaces the earlier text, and
	 * Hashtable's synchronized methods let callers on different threads share it.
	 */
	private static Hashtable<Integer,String> messages = new Hashtable<Integer, String>();
	public static void putMessage(int code, String message)
	{
		messages.put(code, message);
	}
	
	/**
	 * Returns "" for a code never put, and logs only codes that are found, so lookups of unknown
	 * codes leave no trace in the output.
	 */
	public static String getMessage(int code)
	{
		String str = "";
		if(messages.containsKey(code))
		{
			str = messages.get(code);
			System.out.println(code + ": " + str);
		}
		
		return str;
	}
	/**
	 * Returns at once and runs later on the UI thread; command 35 treats any nonzero arg1 or arg2
	 * as true, command 36 vibrates for arg1 milliseconds, and any other command does nothing.
	 */
	public static void runUiCommand(final int command, final int arg1, final int arg2)
	{
		GameActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					switch (command) {
					case 35:
						GameActivity.instance.setOrientation(arg1 != 0, arg2 != 0);
						break;
					case 36:
						((Vibrator)GameActivity.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(arg1);
						break;
					default:
						break;
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Arguments are logged on the calling thread before the post; codes with no case (16, 20, 22
	 * and others) are silently ignored, and exceptions from parsing or a missing activity are
	 * printed by the catch at the end instead of reaching the caller.
	 */
	public static void runAction(final int action, final String arg1, final String arg2, final String arg3)
	{
		
		System.out.println(action + " " + arg1 + " " + arg2 + " " + arg3);
		GameActivity.instance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					switch (action) {
					
					case 5:
						GameActivity.instance.dispatchAction();
						break;
					case 6:
						// If no installed app handles the parsed arg1, startActivity throws and
						// the outer catch only prints it.
						Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(arg1));

						GameActivity.instance.startActivity(viewIntent);
						break;
					case 7:

						Intent intent = new Intent(Intent.ACTION_DIAL);
						// ACTION_DIAL only fills in the number in the dialer; the user still has
						// to place the call.
						intent.setData(Uri.parse("tel:" + arg1));
						GameActivity.instance.startActivity(intent);
						break;
					case 8:
						GameActivity.instance.fetchUserInfo();
						break;
					case 9:
						SmsSender.openSmsComposer(arg1, arg2);
						break;
					case 10:
						GameActivity.instance.showImagePicker();
						break;
					case 11:
						showWebDialog(arg1);
						break;
					case 12:
						GameActivity.instance.openGameCenter();
						break;
					case 13:
						GameActivity.instance.closeGameCenter();
						break;
					case 14:
						GameActivity.instance.helper.login();
						break;
					case 15:
						GameActivity.instance.helper.logout();
						break;
					
					case 17:
						// arg1 holds recipients separated by semicolons, so "a;b" becomes the
						// two-element array {"a","b"}.
						String[] tos = arg1.split(";");
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
						// The rfc822 type limits the chooser to apps that handle mail.
						emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos != null? tos : new String[]{});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, arg2);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, arg3);
                        // This inner catch turns a missing mail app into a toast, unlike the other
                        // cases, which fall through to the outer catch.
                        try {
                        	GameActivity.instance.startActivity(Intent.createChooser(emailIntent, "Send mail..."));                                          
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(GameActivity.instance, "There are no email clients installed.",Toast.LENGTH_SHORT).show();
                        }        
						break;
					case 18:
						GameActivity.instance.consumePurchase(arg1);
						break;
					case 19:
						GameActivity.instance.purchase(arg1, arg2, arg3);
						break;
					case 21:
						// Case 21 opens the page with an empty string, while case 39 passes arg1.
						GameActivity.instance.openPage("");
						break;
					case 24:
						
						// Case 24 decodes the file at arg1 scaled down for 800 by 480, inserts a
						// new MediaStore image row to get a content Uri, writes the bitmap into it
						// as a JPEG, and shares that Uri; a file that cannot be decoded leaves
						// image null and the action ends in the outer catch.
						Bitmap image = decodeSampledBitmap(arg1, 800, 480);	
						
						
						final Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/jpeg");
						final ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "title");
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						final Uri uri = GameActivity.instance.getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						OutputStream outstream = null;
						try {
							outstream = GameActivity.instance
									.getContentResolver().openOutputStream(uri);
							image.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
						} catch (Exception e) {
							System.err.println(e.toString());
							// Nothing was written, so there is no image to share.
							break;
						} finally {
							if (outstream != null)
								outstream.close();
						}
						// Recycling frees the pixel memory once the JPEG bytes are written; the
						// bitmap must not be used after this point.
						image.recycle();
						share.putExtra(Intent.EXTRA_STREAM, uri);
						GameActivity.instance.startActivity(Intent.createChooser(share,
								"Share Image"));
						break;
					case 25:
						GameActivity.instance.showScreen(arg1);
						break;
					case 26:
						NoOpHelper.fail();
						break;
					case 27:
						// An empty arg1 passes false, and any other text passes true.
						NoOpHelper.handleFlag(arg1.length() > 0);
						break;
					case 28:
						NoOpHelper.handleString(arg1);
						break;
					case 29:
						TextField.hide();
						break;
					case 30:
						GameActivity.instance.onImageReady();
						break;
					case 31:
						GameActivity.instance.fetchContacts();
						break;
					case 32:
						// Cases 11 and 32 lead to the same web dialog.
						showWebDialog(arg1);
						break;
					case 33:
						copyToClipboard(arg1);
						break;
					case 34:
						SmsSender.openSmsComposerForRecipients(arg1, arg2);
						break;
					case 37:
						GameActivity.instance.openStore();
						break;
					case 38:
						GameActivity.instance.rateApp();
						break;
					case 39:
						
						GameActivity.instance.openPage(arg1);
						break;
					case 41:
						// Uri.encode escapes the number, so "+1 555" becomes "tel:%2B1%20555"
						// before parsing.
						String numberToCall = "tel:" + Uri.encode(arg1);
						Uri number = Uri.parse(numberToCall);
						Intent callIntent = new Intent(android.content.Intent.ACTION_VIEW);
						// An explicit class name sends the intent to one specific app; if it is
						// not installed, startActivity throws and the outer catch prints the
						// error.
						callIntent.setClassName("com.viber.voip",
						        "com.viber.voip.WelcomeActivity");
						callIntent.setData(number);
						GameActivity.instance.startActivity(callIntent);
						break;			
					case 42:
						// Arguments are reordered: arg1 is the content, arg3 the button text and
						// arg2 the title; case 42 treats the content as HTML markup, case 43 as a
						// URL to load.
						showHtmlDialog(arg1, arg3, arg2, true);
						break;
					case 43:
						showHtmlDialog(arg1, arg3, arg2, false);
						break;
					case 44:
						showDatePicker(arg1);
						break;
					
					case 48:
						// arg1 must be a JSON array of at least two strings: ["a","b"] gives
						// purchase(arg2, "a", "b", arg3), and a shorter array throws
						// JSONException, so no purchase starts.
						JSONArray arr  = new JSONArray(arg1);
						GameActivity.instance.purchase(arg2, arr.getString(0), arr.getString(1), arg3);
						break;
					case 49:
						
						sendSms(arg1,arg2);
						break;
					case 50:
						// arg1 must be a decimal number of seconds; other text throws
						// NumberFormatException and no alarm is set.
						int sec = Integer.parseInt(arg1);
						MAlarmReceiver.SetAlarm(GameActivity.instance, sec, arg2, arg3);
						break;
					case 51:
						MAlarmReceiver.CancelAlarm(GameActivity.instance);
						break;
					case 52:
						handleAdCommand(arg1);
						break;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * data is a JSON object whose "type" picks the ad: 1 shows a banner for "unitId" when "show"
	 * is 1 and hides all banners otherwise, 2 shows an interstitial, 3 shows or hides a native ad
	 * at the given x, y, width and height, and 4 reads "data" as a string that itself holds JSON,
	 * so {"type":4,"data":"{\"id\":3}"} calls showRewardedVideo(3). Missing keys throw
	 * JSONException, which is printed, and unknown types do nothing.
	 */
	public static void handleAdCommand(String data)
	{
		try {
			JSONObject obj = new JSONObject(data);
			switch (obj.getInt("type")) {
			case 1:
				int show = obj.getInt("show");
				if(show == 1) {
					 AdManager.getInstance().showBanner(obj.getString("unitId"));
		        } else {
		        	AdManager.getInstance().hideBanners();
		        }
				break;
			case 2:
				 AdManager.getInstance().showInterstitial();
				break;
			case 3:
				 int showNative = obj.getInt("show");
					if(showNative == 1) {
						 AdManager.getInstance().showNativeAd((float)obj.getDouble("x"),(float)obj.getDouble("y"),
						 		(float)obj.getDouble("width"),(float)obj.getDouble("height"),obj.getBoolean("isContent"), obj.getString("unitId"));
					} else {
						AdManager.getInstance().hideNativeAd();
					}
				break;
			case 4:
				 JSONObject objData =  new JSONObject(obj.getString("data"));
				 AdManager.getInstance().showRewardedVideo(objData.getInt("id"));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String message)
	{
		// Below Honeycomb only the older text clipboard exists; later versions store a plain-text
		// ClipData with a label.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager  manager = (ClipboardManager) GameActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
			manager.setText(message);
		} else {
			android.content.ClipboardManager manager = (android.content.ClipboardManager) GameActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData info = ClipData.newPlainText("Copied Text",message);
			manager.setPrimaryClip(info);
		}
	}
	/**
	 * Returns true for a connected or still-connecting active network; with no active network,
	 * getActiveNetworkInfo gives null and the result is false.
	 */
	public static boolean isNetworkAvailable() {
	    ConnectivityManager manager = (ConnectivityManager) GameActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
	    boolean isAvailable = false;
	    if (networkInfo != null 
	            && networkInfo.isConnectedOrConnecting()) {
	        isAvailable = true;
	    }
	    return isAvailable;
	}
	
	/**
	 * Decodes twice: the first pass, with inJustDecodeBounds, only fills in outWidth and outHeight
	 * without allocating pixels, and the second decodes scaled by the computed sample size;
	 * decodeFile returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) throws FileNotFoundException {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pathName, options);

	    // Now calculate the inSampleSize for the requested width and height
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(pathName, options);
	    
	}
	/**
	 * Picks the smaller of the two rounded ratios, so neither side is shrunk more than it needs to
	 * be; for example, a 1000-wide, 2000-high image with a request of 800 by 480 gives ratios
	 * round(4.17)=4 and round(1.25)=1, so 1 is used. An image within both limits keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);

	        // Choose the smaller ratio as the inSampleSize value
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }

	    return inSampleSize;
	}
	
	/**
	 * Shows a full-screen dialog from html_layout whose WebView renders content either as an HTML
	 * string (isData) or as a URL; the title is made visible only when non-empty, the extra button
	 * only when btnText is non-empty, and content_back, content_btn and backBtn all dismiss it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private static void showHtmlDialog(final String content, final String btnText, final String title, final boolean isData)
    {
    	final View layout = GameActivity.instance.getLayoutInflater().inflate(R.layout.html_layout, null);
    	// The anonymous subclass sets the layout in onCreate, stretches the window to fill the
    	// screen, and reapplies immersive mode every time the dialog regains focus, because focus
    	// changes can bring the system bars back.
    	final Dialog dialog = new Dialog(GameActivity.instance, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen){

			 
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(layout);
				getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				
			}
			
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus)
			{
				super.onWindowFocusChanged(hasFocus);
				if(hasFocus)
					GameActivity.instance.applyImmersiveToDialog(this);
			}
			
			
			
			
		};
		// Immersive mode is applied before show as well, so the dialog opens with the bars already
		// hidden.
		GameActivity.instance.applyImmersiveToDialog(dialog);
		((Button)layout.findViewById(R.id.content_back)).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					
				}
				
			});
		((TextView)layout.findViewById(R.id.content_title)).setText(title);
    	if(title.length() > 0)
    		((TextView)layout.findViewById(R.id.content_title)).setVisibility(View.VISIBLE);
    	if(btnText.length() > 0)
        {
    		((Button)layout.findViewById(R.id.content_btn)).setText(btnText);
    		((Button)layout.findViewById(R.id.content_btn)).setVisibility(View.VISIBLE);
    		((Button)layout.findViewById(R.id.content_btn)).setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
					
				});
        }
		WebView webView = ((WebView)layout.findViewById(R.id.content));
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// From API 16 on, file pages may not read other files or reach other origins, even
			// though file access itself is enabled above.
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.getSettings().setDefaultFontSize(18);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// The cache and history are cleared so each dialog starts fresh rather than showing stale
		// pages.
		webView.clearCache(true);
		webView.clearHistory();
    	
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		if (isData) {
			// A null base URL loads the markup with no origin, so relative links in it cannot
			// resolve.
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		} else {

			// Returning true after loadUrl keeps followed links inside this WebView instead of
			// handing them to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {

				}

			});
			webView.loadUrl(content);
		}

		// backBtn's listener is attached after show, which works because it is part of the same
		// inflated layout.
		dialog.show();

		layout.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
    }
	/**
	 * Shows a full-screen dialog that loads the URL content in a WebView, covering it with a
	 * spinning indicator that is hidden one second after a page finishes, and sizes the back
	 * button from the display height.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private static void showWebDialog(final String content)
	{
    	
    	final View layout = GameActivity.instance.getLayoutInflater().inflate(R.layout.web_layout, null);
    	final Dialog dialog = new Dialog(GameActivity.instance, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen){

			
			 
			@Override
			protected void onCreate(Bundle savedInstanceState)
			{
				super.onCreate(savedInstanceState);
				setContentView(layout);
				getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				
			}
			
			@Override
			public void onWindowFocusChanged(boolean hasFocus)
			{
				super.onWindowFocusChanged(hasFocus);
				if(hasFocus)
					GameActivity.instance.applyImmersiveToDialog(this);
			}
			
			
			
			
		};
    	
		GameActivity.instance.applyImmersiveToDialog(dialog);
    	
    	
		
    	final WebView webView = ((WebView)layout.findViewById(R.id.content));
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		webView.getSettings().setDefaultFontSize(18);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.clearCache(true);
		webView.clearHistory();
    	
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The cast requires the parent of loading_process to be a LinearLayout; the width read
		// here is used as the rotation pivot.
		int size = ((LinearLayout.LayoutParams)layout.findViewById(R.id.loading_process).getLayoutParams()).width;
		
		
		// Spin the loading indicator around its center while the page loads
		RotateAnimation ra = new RotateAnimation(0, 360*10, size/2, size/2);
		layout.findViewById(R.id.loading_process).startAnimation(ra);

	    // With a 20000 ms duration and the identity interpolator, the indicator turns at a
	    // constant one turn every 2 seconds.
	    ra.setDuration(20000);
	    ra.setInterpolator(new Interpolator() {
			
			@Override
			public float getInterpolation(float input) {
				
				return input;
			}
		});
	    	    
	    
	    layout. findViewById(R.id.loading_process).startAnimation(ra);
	    
	    
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The delay keeps the overlay up for one more second after each finished page;
				// setting GONE again on later pages has no further effect.
				layout.postDelayed(new Runnable() {
					public void run() {
						layout.findViewById(R.id.loading_bg).setVisibility(View.GONE);

					}
				}, 1000);
			}

		});

		dialog.show();
		
		webView.loadUrl(content);
		
		WindowManager wm = GameActivity.instance.getWindowManager();

		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.findViewById(R.id.backBtn).getLayoutParams();
		
		// Sizes are fractions of the display height in pixels: a height of 1080 gives a 98-pixel
		// square button, a left margin of 48 and a bottom margin of 18.
		params.width = (int)(height/11f);
		params.height = (int)(height/11f);
		params.leftMargin = (int)(height/22.5);
		params.bottomMargin = (int)(height/59f);
		
		layout.findViewById(R.id.backBtn).setLayoutParams(params);
		
		layout.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
    }

	/**
	 * value is expected as "DD-MM-YYYY"; the middle field is lowered by one because Calendar
	 * months start at 0, so 3 becomes 2. Any other number of fields falls back to today's date,
	 * and a non-numeric field throws NumberFormatException, which runAction prints.
	 */
	private static void showDatePicker(final String value)
	{
		String[] components = value.split("-");
		
		int day,month,year;
		day = month = year = 0;
		if(components == null || components.length != 3)
		{
			day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			month = Calendar.getInstance().get(Calendar.MONTH);
			year = Calendar.getInstance().get(Calendar.YEAR);
		}
		else
		{
			day = Integer.parseInt(components[0]);
			month = Integer.parseInt(components[1]) - 1;
			year = Integer.parseInt(components[2]);
		}
		DatePickerDialog dialog = new DatePickerDialog(GameActivity.instance, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				// The result goes back in the same DD-MM-YYYY form: day and month are zero-padded
				// to two digits and the month index gets its 1 back, so day 5 and month index 2
				// give "05-03-" followed by the year.
				String value = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", monthOfYear + 1) + "-" + year;
				NativeHelper.putData(ERROR_CODE_1034, value);
			}
		}, year, month, day);
		
		dialog.show();
	}

	/**
	 * Nothing is sent here; content and receiver are passed, in that order, to GameActivity's
	 * showAlert.
	 */
	private static void sendSms(String content, String receiver)
	{
		GameActivity.instance.showAlert(content, receiver);
	}

    
    }
