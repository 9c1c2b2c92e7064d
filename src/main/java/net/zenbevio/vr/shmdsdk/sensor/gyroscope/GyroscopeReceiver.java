/*
 * Callback contract for one gyroscope sample of three rotation rates.
 */
package net.zenbevio.vr.shmdsdk.sensor.gyroscope;

/**
 * Receives the gyroscope's x, y and z values.
 */
public interface GyroscopeReceiver {
    void onGyroscopeChanged(float x, float y, float z);
}
