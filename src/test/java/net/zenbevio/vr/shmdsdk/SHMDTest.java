/*
 * Runs SHMDUnityPlayerNativeActivity under Robolectric with shadow gyroscope, gravity and
 * accelerometer sensors and checks the SensorReader snapshot API. The tests cover listener
 * registration across the lifecycle, the pose and its rate after a timed turn, and a single tap
 * followed by a double tap. Events use real nanoTime stamps and real sleeps, since the pose path
 * times samples with System.nanoTime().
 */
package net.zenbevio.vr.shmdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import net.zenbevio.vr.shmdsdk.sensor.SensorReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SHMDTest {
    private final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE));
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ActivityController<SHMDUnityPlayerNativeActivity> activity;

    @Before
    public void startActivity() {
        sensors.addSensor(gyroscope);
        sensors.addSensor(gravity);
        sensors.addSensor(accelerometer);
        activity = Robolectric.buildActivity(SHMDUnityPlayerNativeActivity.class).create().start().resume();
    }

    @After
    public void releaseReader() {
        // Runs after every test, including those that never destroy the activity.
        SensorReader.release();
    }

    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build(), sensor);
    }

    private void knock() {
        for (float dz : new float[] {3, -3, 3, -3, 0, 0, 0, 0}) {
            send(accelerometer, 0, 0, 9.81f + dz);
        }
    }

    @Test
    public void activityRunsSensorsBetweenResumeAndPauseAndReleasesOnDestroy() {
        for (Sensor sensor : new Sensor[] {gyroscope, gravity, accelerometer}) {
            // Exactly one registered listener per sensor after resume.
            assertEquals(1, sensors.getListeners().stream().filter(l -> sensors.hasListener(l, sensor)).count());
        }
        activity.pause();
        assertTrue(sensors.getListeners().isEmpty());
        activity.destroy();
        assertThrows(NullPointerException.class, SensorReader::preserve);
    }

    @Test
    public void poseShowsTurnAndItsRateAtPreserve() throws Exception {
        // Gravity along z comes first, so the turn about z stays level and x and y stay near 0.
        send(gravity, 0, 0, 9.81f);
        long start = SensorReader.getCurrentNanoTime();
        send(gyroscope, 0, 0, 1);
        // Twenty gaps of 10 ms, about 0.2 s. The pose covers only the time from the first to the
        // last gyroscope sample, both inside start..end, so the angle is at most the elapsed time
        // and falls short of it by less than 0.02 rad.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            send(gyroscope, 0, 0, 1);
        }
        long end = SensorReader.getCurrentNanoTime();
        SensorReader.preserve();

        // A turn about the up axis at 1 rad/s for as long as the samples came.
        double angle = 2 * Math.atan2(SensorReader.getZ(), SensorReader.getW());
        assertTrue(angle <= (end - start) / 1e9 && angle > (end - start) / 1e9 - 0.02);
        assertEquals(0, SensorReader.getX(), 1e-4);
        assertEquals(0, SensorReader.getY(), 1e-4);
        // As in FusionSensor: (w, 0, 0, z) times (0, 0, 0, 1) is (−z, 0, 0, w), then halved.
        assertEquals(-SensorReader.getZ() / 2, SensorReader.getVW(), 1e-5);
        assertEquals(SensorReader.getW() / 2, SensorReader.getVZ(), 1e-5);
        assertTrue(SensorReader.getTimeStamp() >= start && SensorReader.getTimeStamp() <= end);

        float w = SensorReader.getW();
        Thread.sleep(10);
        send(gyroscope, 0, 0, 1);
        // A new sample changes nothing visible until the next preserve(). After it, the angle has
        // grown, so w = cos(angle/2) is smaller.
        assertEquals(w, SensorReader.getW(), 0);
        SensorReader.preserve();
        assertTrue(SensorReader.getW() < w);
    }

    @Test
    public void knocksShowAsSingleThenDoubleTapInOneSnapshot() throws Exception {
        for (int i = 0; i < 30; i++) {
            send(accelerometer, 0, 0, 9.81f);
        }
        SensorReader.preserve();
        // Thirty still samples fill the 20-sample window without producing a tap.
        assertFalse(SensorReader.isSingleTapped() || SensorReader.isDoubleTapped());

        knock();
        SensorReader.preserve();
        assertTrue(SensorReader.isSingleTapped());
        assertFalse(SensorReader.isDoubleTapped());
        // A second snapshot with no new knock clears the single tap.
        SensorReader.preserve();
        assertFalse(SensorReader.isSingleTapped());

        // 200 ms is past minTapInterval (150) and within doubleTapInterval (500) of the last
        // detecting sample, so the next knock is a double tap.
        Thread.sleep(200);
        knock();
        SensorReader.preserve();
        assertTrue(SensorReader.isDoubleTapped());
        assertFalse(SensorReader.isSingleTapped());
    }
}
