/*
 * Turns raw gyroscope and gravity callbacks into pose reports. Gravity samples only correct the
 * SensorFusion's tilt. Each gyroscope sample advances the fusion, converts its world-to-device
 * matrix into an orientation quaternion and a quaternion derivative, and pushes both to the
 * SensorReader under one timestamp. The fusion state, the sample vector and both quaternions are
 * shared by the two entry points.
 */
package net.zenbevio.vr.shmdsdk.sensor.fusion;

import net.zenbevio.vr.shmdsdk.sensor.SensorReader;

import unnamed.Quaternion;
import unnamed.SensorFusion;
import unnamed.Vector3;

/**
 * Fuses gyroscope and gravity samples into the device's orientation in world axes and its rate
 * of change per second, and reports both to the reader after each gyroscope sample.
 */
public class FusionSensor {
    private final SensorReader reader;
    private final SensorFusion fusion = new SensorFusion();
    /**
     * Reused for every sample of both kinds, so the two process methods must not run at the same
     * time.
     */
    private final Vector3 sample = new Vector3();
    private final Quaternion orientation = new Quaternion();
    private final Quaternion angularRate = new Quaternion();

    public FusionSensor(SensorReader reader) {
        this.reader = reader;
    }

    /**
     * A gyroscope sample, rad/s in device axes. The callbacks carry no event time, so the time
     * between samples comes from System.nanoTime(), the clock of SensorReader.getCurrentNanoTime().
     */
    public void processGyroscope(float x, float y, float z) {
        long timeStamp = System.nanoTime();
        sample.set(x, y, z);
        fusion.processGyroscope(sample, timeStamp);
        // The fusion's matrix turns world into device axes; its conjugate is the device's
        // orientation.
        orientation.setFromMatrix(fusion.orientationMatrix);
        orientation.x = -orientation.x;
        orientation.y = -orientation.y;
        orientation.z = -orientation.z;
        // dq/dt = q·(0, rate) / 2 for a rate in device axes.
        angularRate.w = 0.0;
        angularRate.x = x;
        angularRate.y = y;
        angularRate.z = z;
        // For example, orientation (w, 0, 0, z) and rate (0, 0, 1) give velocity (−z, 0, 0, w);
        // halving it below gives the reported rate.
        Quaternion velocity = orientation.multiply(angularRate);
        reader.onFusionSensorChanged(timeStamp, (float) orientation.w, (float) orientation.x,
                (float) orientation.y, (float) orientation.z, (float) (velocity.w / 2), (float) (velocity.x / 2),
                (float) (velocity.y / 2), (float) (velocity.z / 2));
    }

    /**
     * A gravity sample: +g along the device axis that points up.
     */
    public void processGravity(float x, float y, float z) {
        // Nothing is reported here; the corrected tilt appears in the next gyroscope report.
        sample.set(x, y, z);
        fusion.processAccelerometer(sample);
    }
}
