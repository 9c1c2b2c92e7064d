package net.zenbevio.vr.shmdsdk.sensor.e;

/**
 * Receives the gyroscope's x, y and z values.
 */
public interface a {
    void onGyroscopeChanged(float x, float y, float z);
}
