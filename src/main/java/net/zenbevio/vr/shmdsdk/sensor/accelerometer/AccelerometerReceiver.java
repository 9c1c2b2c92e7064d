/*
 * Callback contract for one accelerometer sample, in the sensor's device axes.
 */
package net.zenbevio.vr.shmdsdk.sensor.accelerometer;

/**
 * Receives the accelerometer's x, y and z values.
 */
public interface AccelerometerReceiver {
    void onAccelerometerSensorChanged(float x, float y, float z);
}
