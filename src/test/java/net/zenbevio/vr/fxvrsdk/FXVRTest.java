/*
 * Checks the FXVR tracker and display setup through their static API under Robolectric. Each test
 * gets a fresh tracker, fixed event timestamps 10 ms apart, and shadow accelerometer and gyroscope
 * sensors. The tests cover the missing API key, turns and unregistering on stop, gravity tilt
 * correction, yaw and pitch recentring, the gyroscope and sensitivity gates on taps, and the lens
 * and screen values.
 */
package net.zenbevio.vr.fxvrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import net.zenbevio.vr.fxvrsdk.sensor.SensorTracker;
import net.zenbevio.vr.fxvrsdk.vrdistortion.VRDistortion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import unnamed.DeviceDisplaySetup;
import unnamed.DistortionConfig;
import unnamed.Quaternion;

@RunWith(RobolectricTestRunner.class)
public class FXVRTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    /**
     * Starts above 0, since SensorFusion treats a stored timestamp of 0 as meaning no earlier
     * gyroscope sample.
     */
    private long timestamp = 1_000_000_000L;

    @Before
    public void startTracker() throws Exception {
        // The tracker is one static instance; each test starts from a new one.
        java.lang.reflect.Field instance = SensorTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gyroscope);
        SensorTracker.FXSensorStart(context);
        // The sensor thread registers the listener once its looper is prepared.
        for (int i = 0; i < 200 && (sensors.getListeners().isEmpty()
                || !sensors.hasListener(sensors.getListeners().get(0), gyroscope)); i++) {
            Thread.sleep(10);
        }
        // The same listener must also receive the accelerometer, or the gravity and tap tests
        // would get no data.
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));
    }

    @After
    public void stopTracker() {
        SensorTracker.FXSensorStop(context);
    }

    private void send(Sensor sensor, float x, float y, float z) {
        // Every event from either sensor advances this one clock by 10 ms.
        timestamp += 10_000_000L;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {x, y, z}).setTimestamp(timestamp).build(), sensor);
    }

    private static Quaternion output() {
        // Several updates fill the smoothing history, so the output is the current orientation.
        for (int i = 0; i < 8; i++) {
            SensorTracker.FXSensorUpdate();
        }
        Quaternion q = new Quaternion();
        q.x = SensorTracker.FXSensorGetQuaternionX();
        q.y = SensorTracker.FXSensorGetQuaternionY();
        q.z = SensorTracker.FXSensorGetQuaternionZ();
        q.w = SensorTracker.FXSensorGetQuaternionW();
        return q;
    }

    private static double angleBetween(Quaternion a, Quaternion b) {
        // The rotation angle between two orientations. It uses |dot| because q and −q are the same
        // rotation, and min(1, …) keeps rounding from making acos return NaN.
        return 2 * Math.acos(Math.min(1, Math.abs(a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w)));
    }

    private void knock(float swing) {
        // Two full swings, then six samples of plain gravity.
        for (float dz : new float[] {swing, -swing, swing, -swing, 0, 0, 0, 0, 0, 0}) {
            send(accelerometer, 0, 0, 9.81f + dz);
        }
    }

    @Test
    public void activityWithoutApiKeyStopsBeforeDisplaySetup() {
        // −1 marks the field as untouched; finding it still −1 after the throw shows nothing wrote
        // it before creation failed.
        DistortionConfig.eyeWidthPixels = -1;
        assertThrows(NullPointerException.class,
                () -> Robolectric.buildActivity(FXVRUnityPlayerNativeActivity.class).create());
        assertEquals(-1, DistortionConfig.eyeWidthPixels);
    }

    @Test
    public void headTrackingShowsTurnAndStopUnregisters() {
        // Before any data, the output is the fixed rotations alone: 90° about -x.
        Quaternion before = output();
        assertEquals(Math.sqrt(0.5), before.w, 1e-6);
        assertEquals(-Math.sqrt(0.5), before.x, 1e-6);
        assertEquals(0, before.y, 1e-6);
        assertEquals(0, before.z, 1e-6);

        send(accelerometer, 0, 0, 9.81f);
        // 51 samples give 50 intervals of 10 ms, because the first sample only starts the timing.
        for (int i = 0; i <= 50; i++) {
            send(gyroscope, 0, 0, 1);
        }
        // 0.5 s at 1 rad/s, and 75 ms of prediction beyond it.
        assertEquals(0.575, angleBetween(before, output()), 0.03);

        SensorTracker.FXSensorStop(context);
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void gravitySetsTiltThenPullsItSlowly() {
        Quaternion level = output();
        // The first gravity sample after start sets the tilt outright: with up (0, 0, 1) and
        // gravity along x, the axis is y and the angle is π/2.
        send(accelerometer, 9.81f, 0, 0);
        Quaternion tilted = output();
        assertEquals(Math.PI / 2, angleBetween(level, tilted), 1e-4);
        send(accelerometer, 0, 0, 9.81f);
        // Later samples correct only 0.02 of the π/2 error, about 0.0314 rad.
        assertEquals(0.02 * Math.PI / 2, angleBetween(tilted, output()), 1e-4);
    }

    @Test
    public void recentringLooksStraightAhead() {
        // Rate (1, 1, 1) over 0.5 s turns √3 · 0.5 ≈ 0.87 rad about the diagonal, which produces
        // both a heading and a pitch.
        for (int i = 0; i <= 50; i++) {
            send(gyroscope, 1, 1, 1);
        }
        // Held still at the end, so that no prediction moves the output between the calls.
        send(gyroscope, 0, 0, 0);
        double[] turned = output().getViewingDirection();
        // atan2(−x, −z) is the heading about the vertical; it is 0 when looking along −z.
        assertTrue(Math.abs(Math.atan2(-turned[0], -turned[2])) > 0.1);

        SensorTracker.FXSensorResetYaw();
        double[] yawReset = output().getViewingDirection();
        assertEquals(0, Math.atan2(-yawReset[0], -yawReset[2]), 1e-4);
        // Resetting yaw keeps the pitch, so the view direction still has a vertical part.
        assertTrue(Math.abs(yawReset[1]) > 0.1);

        SensorTracker.FXSensorResetYawPitch();
        double[] reset = output().getViewingDirection();
        assertEquals(0, reset[0], 1e-4);
        assertEquals(0, reset[1], 1e-4);
        assertEquals(-1, reset[2], 1e-4);
    }

    @Test
    public void tapsFollowKnocksSensitivityAndGyroscope() {
        for (int i = 0; i < 30; i++) {
            send(accelerometer, 0, 0, 9.81f);
        }
        // Steady gravity on its own produces no tap.
        assertFalse(SensorTracker.FXSensorIsSingleTapped());
        for (int i = 0; i < 10; i++) {
            // Fast rotation right before the knock, so the ±3 swing that counts later is expected
            // to be ignored here.
            send(gyroscope, 3, 0, 0);
        }
        knock(3);
        assertFalse(SensorTracker.FXSensorIsSingleTapped());
        // Quiet samples let the gyroscope gate reopen before the sensitivity checks.
        for (int i = 0; i < 10; i++) {
            send(gyroscope, 0, 0, 0);
        }

        // At sensitivity 0 a ±0.5 swing is too small to count; at 3 the same swing counts, and
        // FXSensorResetTap then clears the flag.
        SensorTracker.FXSensorSetTapSensitivity(0);
        knock(0.5f);
        assertFalse(SensorTracker.FXSensorIsSingleTapped());
        SensorTracker.FXSensorSetTapSensitivity(3);
        knock(0.5f);
        assertTrue(SensorTracker.FXSensorIsSingleTapped());
        SensorTracker.FXSensorResetTap();
        assertFalse(SensorTracker.FXSensorIsSingleTapped());
    }

    @Test
    public void lensAndScreenValuesFollowDisplayAndDevice() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A 2560×1440 display at 577 dpi; the aspect asserted below matches two 1280-pixel eyes.
        ShadowDisplay shadowDisplay = shadowOf(display);
        shadowDisplay.setWidth(2560);
        shadowDisplay.setHeight(1440);
        shadowDisplay.setXdpi(577);
        shadowDisplay.setYdpi(577);

        new DeviceDisplaySetup(context);
        assertEquals(1280f / 1440, VRDistortion.getAspect(), 1e-6);
        assertEquals(-0.048672568f, VRDistortion.getDistortionOffset(), 0);
        // r² adds the squared offset and the squared ratio 1440/1280; the scale is 1/(k0 + k1·r² +
        // k2·r⁴) with the current coefficients.
        double rSq = 0.048672568 * 0.048672568 + (1440.0 / 1280) * (1440.0 / 1280);
        assertEquals(1 / (VRDistortion.getK0() + VRDistortion.getK1() * rSq + VRDistortion.getK2() * rSq * rSq),
                VRDistortion.getDistortionScale(), 1e-5);
        // The eye width in meters, 1280 px at 577 px per inch times 0.0254 m per inch, about
        // 0.0563, divided by 0.0565.
        assertEquals(1280 / 577f * 0.0254f / 0.0565f, VRDistortion.getScreenSizeScale(), 1e-5);

        // With this Build device name, a fixed screen width of 0.0550 m replaces the width derived
        // from dpi.
        ShadowBuild.setDevice("hammerhead");
        new DeviceDisplaySetup(context);
        assertEquals(0.0550f, DistortionConfig.screenWidthMeters, 0);
        assertEquals(0.0550f / 0.0565f, VRDistortion.getScreenSizeScale(), 1e-6);
    }
}
