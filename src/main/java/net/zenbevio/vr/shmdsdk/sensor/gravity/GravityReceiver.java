/*
 * Callback contract for one gravity sample in the sensor's device axes.
 */
package net.zenbevio.vr.shmdsdk.sensor.gravity;

/**
 * Receives the gravity sensor's x, y and z values.
 */
public interface GravityReceiver {
    void onGravitySensorChanged(float x, float y, float z);
}
