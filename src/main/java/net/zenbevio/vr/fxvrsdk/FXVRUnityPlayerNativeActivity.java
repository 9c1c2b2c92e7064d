/*
 * Runs a Unity player inside a NativeActivity and ties head-tracking sensors to the activity
 * lifecycle. onCreate builds the full-screen window and installs the UnityPlayer as the content
 * view. It then reads a manifest meta-data value and exits the process unless it matches, creates
 * the display setup, and hides system bars according to the API level. Resume and pause start and
 * stop SensorTracker alongside the player, and key and motion input is handed to the player.
 */
package net.zenbevio.vr.fxvrsdk;

import android.annotation.TargetApi;
import android.app.NativeActivity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import net.zenbevio.vr.fxvrsdk.sensor.SensorTracker;

import unnamed.DeviceDisplaySetup;

public class FXVRUnityPlayerNativeActivity extends NativeActivity {



	private UnityPlayer player;



	@Override

	protected void onCreate(Bundle bundle) {

		// hide action bar

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Window features have to be requested before any content is added, so this call runs
		// ahead of super.onCreate and setContentView.
		super.onCreate(bundle);


		// NativeActivity claims the window surface in its own onCreate, and passing null releases
		// that claim so the UnityPlayer view can render into the window instead.
		getWindow().takeSurface(null);

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		getWindow().setFormat(PixelFormat.RGB_565);

		this.player = new UnityPlayer(this);

		// The setting defaults to true, so the status bar is hidden unless the player settings
		// turn it off.
		if (this.player.getSettings().getBoolean("hide_status_bar", true))

			getWindow().setFlags(

					WindowManager.LayoutParams.FLAG_FULLSCREEN,

					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(this.player);

		this.player.requestFocus();

		// read the API key from the manifest meta-data

		String apiKey = null;

		try {

			ApplicationInfo hahob = null;

			// GET_META_DATA is needed, or the returned ApplicationInfo carries no metaData bundle.
			hahob = getPackageManager().getApplicationInfo(getPackageName(),

					PackageManager.GET_META_DATA);

			if (hahob != null) {

				apiKey = hahob.metaData.getString("my_api_key");

			}

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		// exit unless the API key matches

		if (apiKey.equals("fxvr")) {

			Log.v("", "===== Hello VR World =====");

		} else {

			// Any other value ends the process here, so display setup and the UI flags below never
			// run.
			System.exit(0);

		}

		new DeviceDisplaySetup(this);

		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

		// Below API 16 only the two older flags apply, and API 16 to 18 add the fullscreen and
		// layout flags through the helper. From API 19 on, sticky immersive is added so the bars
		// hide again after the user swipes them in.
		if (Build.VERSION.SDK_INT < 16) {

			uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;

		} else if (Build.VERSION.SDK_INT < 19) {

			uiOptions = getImmersiveUiFlags(uiOptions);

		} else {

			uiOptions = getImmersiveUiFlags(uiOptions)

					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	protected void onDestroy() {
		player.quit();
		SensorTracker.FXSensorStop(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.pause();
		// Sensors are stopped on every pause and restarted in onResume, so tracking only runs
		// while the activity is in the foreground.
		SensorTracker.FXSensorStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		player.resume();
		SensorTracker.FXSensorStart(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		player.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		player.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to Unity, and all others take the normal dispatch
		// path, which reaches onKeyDown and onKeyUp below and injects them there.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return player.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return player.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return player.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return player.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return player.injectEvent(event);
	}

	/**
	 * The flags used here were added in API 16, and onCreate only calls this method when SDK_INT
	 * is 16 or higher.
	 */
	@TargetApi(16)
	private static int getImmersiveUiFlags(int uiOptions) {

		return uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE

				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	}

}
