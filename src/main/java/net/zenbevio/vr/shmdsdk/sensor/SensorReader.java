/*
 * Keeps one shared reader that listens to the gyroscope, gravity sensor and accelerometer.
 * Gyroscope and gravity readings go to a FusionSensor, and gyroscope and accelerometer readings go
 * to a GestureSensor. Those two report back by writing live fields: a timestamp, eight floats and
 * two tap flags. A caller first calls preserve to copy the live fields into a snapshot, then reads
 * that snapshot through the static getters, so all values in one read come from the same moment.
 * Every static accessor except getCurrentNanoTime needs start to have run and release not to have
 * run yet.
 */
package net.zenbevio.vr.shmdsdk.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import net.zenbevio.vr.shmdsdk.sensor.accelerometer.AccelerometerListener;
import net.zenbevio.vr.shmdsdk.sensor.accelerometer.AccelerometerReceiver;
import net.zenbevio.vr.shmdsdk.sensor.fusion.FusionSensor;
import net.zenbevio.vr.shmdsdk.sensor.gesture.GestureSensor;
import net.zenbevio.vr.shmdsdk.sensor.gravity.GravityListener;
import net.zenbevio.vr.shmdsdk.sensor.gravity.GravityReceiver;
import net.zenbevio.vr.shmdsdk.sensor.gyroscope.GyroscopeListener;
import net.zenbevio.vr.shmdsdk.sensor.gyroscope.GyroscopeReceiver;

public class SensorReader implements AccelerometerReceiver, GravityReceiver, GyroscopeReceiver {

    /**
     * This is null until the first start and set back to null by release; the other static methods
     * use it without checking.
     */
    private static SensorReader mInstance = null;

    private SensorManager mSensorManager;

    private Sensor mGyroscope;
    private Sensor mGravitySensor;
    private Sensor mAccelerometer;

    private GyroscopeListener mGyroscopeListener;
    private GravityListener mGravityListener;
    private AccelerometerListener mAccelerometerListener;

    private FusionSensor mFusionSensor;
    private GestureSensor mGestureSensor;

    /**
     * The live values are written by onFusionSensorChanged as fusion results arrive.
     */
    private long mTimeStamp;
    private float mW, mX, mY, mZ;
    private float mVW, mVX, mVY, mVZ;
    /**
     * These flags are set by the gesture callbacks and cleared only by preserve.
     */
    private boolean mSingleTapped, mDoubleTapped;

    /**
     * The snapshot is filled only by preserve, so getters return the same values until the next
     * preserve, however many sensor events come in between.
     */
    private long mPreservedTimeStamp;
    private float mPreservedW, mPreservedX, mPreservedY, mPreservedZ;
    private float mPreservedVW, mPreservedVX, mPreservedVY, mPreservedVZ;
    private boolean mPreservedSingleTapped, mPreservedDoubleTapped;

    private SensorReader(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Each listener is given this reader as its receiver, so readings come back through the
        // onXChanged methods below.
        mGyroscopeListener = new GyroscopeListener(this);
        mGravityListener = new GravityListener(this);
        mAccelerometerListener = new AccelerometerListener(this);

        // Both processors report back to this instance: fusion through onFusionSensorChanged,
        // gestures through the tap callbacks.
        mFusionSensor = new FusionSensor(this);
        mGestureSensor = new GestureSensor(this);

        mTimeStamp = 0l;
        mW = mX = mY = mZ = 0;
        mVW = mVX = mVY = mVZ = 0;
        mSingleTapped = mDoubleTapped = false;
    }

    /**
     * The instance is created only on the first call, so the context from that call is the one
     * kept. Later calls reuse the same manager, sensors and listeners, which keeps the fusion and
     * gesture state across pauses.
     */
    public static void start(Context context) {
        if (mInstance == null) {
            mInstance = new SensorReader(context);
        }

        mInstance.mSensorManager
                .registerListener(mInstance.mGyroscopeListener, mInstance.mGyroscope,
                        SensorManager.SENSOR_DELAY_FASTEST);
        mInstance.mSensorManager
                .registerListener(mInstance.mGravityListener, mInstance.mGravitySensor,
                        SensorManager.SENSOR_DELAY_FASTEST);
        mInstance.mSensorManager
                .registerListener(mInstance.mAccelerometerListener, mInstance.mAccelerometer,
                        SensorManager.SENSOR_DELAY_FASTEST);
    }

    public static void pause() {
        // Each listener is removed only from its own sensor, and the instance and its accumulated
        // state stay in place for the next start.
        mInstance.mSensorManager.unregisterListener(mInstance.mGyroscopeListener, mInstance.mGyroscope);
        mInstance.mSensorManager.unregisterListener(mInstance.mGravityListener, mInstance.mGravitySensor);
        mInstance.mSensorManager.unregisterListener(mInstance.mAccelerometerListener, mInstance.mAccelerometer);
    }

    public static void release() {
        // This only drops the reference and does not unregister anything, so the listeners must
        // already have been removed by pause.
        mInstance = null;
    }

    /**
     * Call this once per read before using the getters.
     */
    public static void preserve() {
        mInstance.mPreservedTimeStamp = mInstance.mTimeStamp;
        mInstance.mPreservedW = mInstance.mW;
        mInstance.mPreservedX = mInstance.mX;
        mInstance.mPreservedY = mInstance.mY;
        mInstance.mPreservedZ = mInstance.mZ;
        mInstance.mPreservedVW = mInstance.mVW;
        mInstance.mPreservedVX = mInstance.mVX;
        mInstance.mPreservedVY = mInstance.mVY;
        mInstance.mPreservedVZ = mInstance.mVZ;
        mInstance.mPreservedSingleTapped = mInstance.mSingleTapped;
        mInstance.mPreservedDoubleTapped = mInstance.mDoubleTapped;

        // Clearing the flags after copying reports each tap in exactly one snapshot. For example,
        // a tap detected between two preserve calls makes isSingleTapped true after the first call
        // and false after the second, unless another tap arrives in between.
        mInstance.mSingleTapped = false;
        mInstance.mDoubleTapped = false;
    }

    /**
     * Every getter below returns the snapshot from the last preserve, not the live values.
     */
    public static long getTimeStamp() {
        return mInstance.mPreservedTimeStamp;
    }

    public static float getW() {
        return mInstance.mPreservedW;
    }

    public static float getX() {
        return mInstance.mPreservedX;
    }

    public static float getY() {
        return mInstance.mPreservedY;
    }

    public static float getZ() {
        return mInstance.mPreservedZ;
    }

    public static float getVW() {
        return mInstance.mPreservedVW;
    }

    public static float getVX() {
        return mInstance.mPreservedVX;
    }

    public static float getVY() {
        return mInstance.mPreservedVY;
    }

    public static float getVZ() {
        return mInstance.mPreservedVZ;
    }

    public static boolean isSingleTapped() {
        return mInstance.mPreservedSingleTapped;
    }

    public static boolean isDoubleTapped() {
        return mInstance.mPreservedDoubleTapped;
    }

    /**
     * This is a monotonic clock meant for measuring intervals, not wall-clock time.
     */
    public static long getCurrentNanoTime() {
        return System.nanoTime();
    }

    @Override
    public void onGyroscopeChanged(float x, float y, float z) {
        // Gyroscope data feeds both processors, unlike the gravity and accelerometer data below.
        mFusionSensor.processGyroscope(x, y, z);
        mGestureSensor.processGyroscope(x, y, z);
    }

    @Override
    public void onGravitySensorChanged(float x, float y, float z) {
        mFusionSensor.processGravity(x, y, z);
    }

    @Override
    public void onAccelerometerSensorChanged(float x, float y, float z) {
        mGestureSensor.processAccelerometer(x, y, z);
    }

    /**
     * These values stay out of the getters' view until the next preserve copies them.
     */
    public void onFusionSensorChanged(long timeStamp, float w, float x, float y, float z, float vw, float vx,
            float vy, float vz) {
        mTimeStamp = timeStamp;
        mW = w;
        mX = x;
        mY = y;
        mZ = z;
        mVW = vw;
        mVX = vx;
        mVY = vy;
        mVZ = vz;
    }

    /**
     * Several taps between two preserve calls collapse into a single true.
     */
    public void onSingleTapDetected() {
        mInstance.mSingleTapped = true;
    }

    public void onDoubleTapDetected() {
        mInstance.mDoubleTapped = true;
    }
}
