package net.zenbevio.vr.shmdsdk.sensor.d;

/**
 * Receives the gravity sensor's x, y and z values.
 */
public interface a {
    void onGravitySensorChanged(float x, float y, float z);
}
