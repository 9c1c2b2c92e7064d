/*
 * Runs a Unity player inside a native activity and ties the shared SensorReader to the activity's
 * lifecycle. Sensors start listening on resume, stop listening on pause, and the reader is dropped
 * on destroy. Input, focus and configuration events are forwarded to the Unity player.
 */
package net.zenbevio.vr.shmdsdk;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import net.zenbevio.vr.shmdsdk.sensor.SensorReader;

public class SHMDUnityPlayerNativeActivity extends NativeActivity {

    protected UnityPlayer unityPlayer;

    // Setup activity layout
    @Override protected void onCreate ( Bundle savedInstanceState )
    {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Gives back the surface that the native activity claimed in super.onCreate, so the Unity
        // view set below draws into the window.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        unityPlayer = new UnityPlayer(this);
        // When the player's settings have no "hide_status_bar" entry, the default of true keeps
        // the window fullscreen.
        if (unityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(unityPlayer);
        unityPlayer.requestFocus();
    }

    @Override protected void onPause()
    {
        super.onPause();
        unityPlayer.pause();

        SensorReader.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        unityPlayer.resume();

        // The first resume creates the reader, and every resume registers the sensor listeners
        // again after the pause removed them.
        SensorReader.start(this);
    }

    @Override protected void onDestroy ()
    {
        unityPlayer.quit();
        // Only the static reference is cleared here; the listeners were already unregistered in
        // onPause, which runs before onDestroy.
        SensorReader.release();

        super.onDestroy();
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean dispatchKeyEvent(KeyEvent event) { return event.getAction() == KeyEvent.ACTION_MULTIPLE ? unityPlayer.injectEvent(event) : super.dispatchKeyEvent(event); }
    /**
     * Key presses and releases that ordinary dispatch delivers here, along with touch and generic
     * motion events, all go to Unity. Its return value says whether the event was consumed.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return unityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return unityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return unityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return unityPlayer.injectEvent(event); }

    // Pass status broadcast to UnityPlayer
    @Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); unityPlayer.windowFocusChanged(hasFocus); }
    /**
     * The configuration is handled in place rather than by recreating the activity, and Unity is
     * told of the new configuration.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); unityPlayer.configurationChanged(newConfig); }
}
