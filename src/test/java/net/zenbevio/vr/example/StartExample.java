/*
 * Drives both activities end to end under Robolectric. It feeds shadow sensor events, calls the
 * static APIs a Unity script would, and prints the results instead of asserting them. The FXVR run
 * goes on with display setup and the tracker called directly when activity creation throws. The
 * SHMD run takes the activity through resume, pose and tap reads, then pause and destroy.
 */
package net.zenbevio.vr.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import net.zenbevio.vr.fxvrsdk.FXVRUnityPlayerNativeActivity;
import net.zenbevio.vr.fxvrsdk.sensor.SensorTracker;
import net.zenbevio.vr.fxvrsdk.vrdistortion.VRDistortion;
import net.zenbevio.vr.shmdsdk.SHMDUnityPlayerNativeActivity;
import net.zenbevio.vr.shmdsdk.sensor.SensorReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import unnamed.DeviceDisplaySetup;

/**
 * Starts each activity under Robolectric and does Unity's and the device's part: the sensor
 * events and the calls that a Unity script makes. Run by name, as the README shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));

    /**
     * Added before anything registers, so the SensorManager can return it as the default sensor
     * for its type.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Real nanoTime stamps. The SHMD pose path ignores them and times samples itself, so only real
     * waits between sends move its time.
     */
    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {x, y, z}).setTimestamp(System.nanoTime()).build(), sensor);
    }

    // A knock on the headset along z, once it is held still.
    private void knock(Sensor accelerometer, Sensor gyroscope) {
        // Twenty quiet pairs fill a 20-sample tap window with steady gravity while the gyroscope
        // reads zero.
        for (int i = 0; i < 20; i++) {
            send(gyroscope, 0, 0, 0);
            send(accelerometer, 0, 0, 9.81f);
        }
        // Swings of ±3 m/s² become about ±90 in the tap scale, so their deviation product falls
        // far below the −500 threshold.
        for (float dz : new float[] {3, -3, 3, -3}) {
            send(accelerometer, 0, 0, 9.81f + dz);
        }
    }

    // 0.5 s of turning at 1 rad/s about the device's z axis, with gravity along z.
    private void turn(Sensor gyroscope, Sensor gravity) throws InterruptedException {
        // 51 samples 10 ms apart span about 0.5 s. The sleeps matter because the SHMD path
        // measures the time between gyroscope samples with System.nanoTime().
        for (int i = 0; i <= 50; i++) {
            send(gravity, 0, 0, 9.81f);
            send(gyroscope, 0, 0, 1);
            Thread.sleep(10);
        }
    }

    @Test
    public void fxvr() throws Exception {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        try {
            // Creation can throw; the exception is printed so the rest of the run still executes.
            Robolectric.buildActivity(FXVRUnityPlayerNativeActivity.class).create();
        } catch (RuntimeException e) {
            System.out.println("FXVR activity stopped at the API key check (no my_api_key meta-data): " + e);
        }

        // Behind the check: what the activity and a Unity script would call.
        new DeviceDisplaySetup(context);
        System.out.printf("VRDistortion k0 %.3f k1 %.3f k2 %.3f offset %.5f scale %.4f screenSizeScale %.4f aspect %.4f%n",
                VRDistortion.getK0(), VRDistortion.getK1(), VRDistortion.getK2(), VRDistortion.getDistortionOffset(),
                VRDistortion.getDistortionScale(), VRDistortion.getScreenSizeScale(), VRDistortion.getAspect());

        SensorTracker.FXSensorStart(context);
        // Registration happens on the sensor thread after its looper starts, so this waits until
        // the gyroscope has a listener.
        while (sensors.getListeners().isEmpty() || !sensors.hasListener(sensors.getListeners().get(0), gyroscope)) {
            Thread.sleep(10);
        }
        // Only the accelerometer and the gyroscope exist in this test, so the accelerometer goes
        // in turn's second slot.
        turn(gyroscope, accelerometer);
        // Called only once; FXVRTest calls it eight times to fill the smoothing history, so this
        // print may fall short of the full turn.
        SensorTracker.FXSensorUpdate();
        System.out.printf("FXVR quaternion x %.4f y %.4f z %.4f w %.4f%n", SensorTracker.FXSensorGetQuaternionX(),
                SensorTracker.FXSensorGetQuaternionY(), SensorTracker.FXSensorGetQuaternionZ(),
                SensorTracker.FXSensorGetQuaternionW());
        knock(accelerometer, gyroscope);
        System.out.println("FXVR single tap after a knock: " + SensorTracker.FXSensorIsSingleTapped());
        SensorTracker.FXSensorStop(context);
    }

    @Test
    public void shmd() throws Exception {
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor gravity = addSensor(Sensor.TYPE_GRAVITY);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        // The activity's own lifecycle registers the sensors, unlike the FXVR run, which calls a
        // start method itself.
        ActivityController<SHMDUnityPlayerNativeActivity> activity =
                Robolectric.buildActivity(SHMDUnityPlayerNativeActivity.class).create().start().resume();
        System.out.println("SHMD activity resumed; sensor listeners: " + sensors.getListeners().size());

        turn(gyroscope, gravity);
        // The getters read the snapshot taken by preserve(), so it is called before each group of
        // reads.
        SensorReader.preserve();
        System.out.printf("SHMD pose w %.4f x %.4f y %.4f z %.4f; rate vw %.4f vx %.4f vy %.4f vz %.4f%n",
                SensorReader.getW(), SensorReader.getX(), SensorReader.getY(), SensorReader.getZ(),
                SensorReader.getVW(), SensorReader.getVX(), SensorReader.getVY(), SensorReader.getVZ());
        // Age of the last pose in microseconds; both values are nanoTime readings.
        System.out.println("SHMD timestamp " + SensorReader.getTimeStamp() + " ns, "
                + (SensorReader.getCurrentNanoTime() - SensorReader.getTimeStamp()) / 1000 + " µs ago");
        knock(accelerometer, gyroscope);
        SensorReader.preserve();
        System.out.println("SHMD single tap " + SensorReader.isSingleTapped() + ", double tap " + SensorReader.isDoubleTapped());

        // SHMDTest asserts that pausing unregisters every listener, so the count printed after
        // this is expected to be 0.
        activity.pause().destroy();
        System.out.println("SHMD activity paused and destroyed; sensor listeners: " + sensors.getListeners().size());
    }
}
