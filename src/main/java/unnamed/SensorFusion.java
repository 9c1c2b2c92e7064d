/*
 * One world-to-device matrix is updated in place by left-multiplying small rotations. Gyroscope
 * steps are −rate·dt; accelerometer steps turn about the axis between the predicted up and the
 * measured up. Both paths share the scratch vector step and the matrix stepMatrix. reset() returns
 * to the identity and clears the stored timestamp and tiltSet.
 */
package unnamed;

/**
 * Head-tracking filter. orientationMatrix is the rotation from world to device axes (the world's
 * up is +z): the gyroscope is integrated into it, and each accelerometer sample pulls its tilt a
 * small part of the way toward the measured gravity, so that the gyroscope rules short motions.
 * Its methods lock the instance, as FXSensorUpdate does while the sensor thread writes.
 */
public class SensorFusion {

    // Part of the tilt error that one accelerometer sample corrects, after the first one.
    private static final double TILT_GAIN = 0.02;

    public boolean ready;
    public float predictionScale = 1.0f;
    public final Vector3 gyroRate = new Vector3();
    public final Vector3 rotationVector = new Vector3();
    public final MatrixMath deltaMatrix = new MatrixMath();
    public final MatrixMath predictedMatrix = new MatrixMath();
    public final MatrixMath orientationMatrix = new MatrixMath();
    public final float[] glMatrix = new float[16];
    private final Vector3 step = new Vector3();
    private final MatrixMath stepMatrix = new MatrixMath();
    private long lastGyroTimestamp;
    /**
     * False until the first accelerometer sample after construction or reset; while false, the
     * whole tilt error is corrected at once.
     */
    private boolean tiltSet;

    public synchronized void reset() {
        orientationMatrix.setIdentity();
        gyroRate.set(0, 0, 0);
        lastGyroTimestamp = 0;
        tiltSet = false;
        ready = false;
    }

    /**
     * Turns the orientation by the rate (rad/s, device axes) over the time since the previous
     * sample's timestamp.
     */
    public synchronized void processGyroscope(Vector3 rate, long timestampNanos) {
        gyroRate.copyFrom(rate);
        // A stored 0 means there is no earlier sample, so the first one only records its time. A
        // timestamp that is not later than the previous one turns nothing but still replaces it.
        if (lastGyroTimestamp != 0 && timestampNanos > lastGyroTimestamp) {
            step.copyFrom(rate);
            // Negated because, in device axes, the world turns against the device. For example,
            // (0, 0, 1) rad/s over 10 ms gives step (0, 0, −0.01).
            step.scale(-(timestampNanos - lastGyroTimestamp) / 1.0E9);
            rotate();
        }
        lastGyroTimestamp = timestampNanos;
        ready = true;
    }

    /**
     * At rest the accelerometer reads +g along the device axis that points up. The first sample
     * after a reset sets the tilt outright.
     */
    public synchronized void processAccelerometer(Vector3 accel) {
        double norm = Math.sqrt(accel.x * accel.x + accel.y * accel.y + accel.z * accel.z);
        if (norm == 0.0) {
            return;
        }
        // The world's up in device axes, and the measured one.
        double ux = orientationMatrix.get(0, 2), uy = orientationMatrix.get(1, 2), uz = orientationMatrix.get(2, 2);
        double mx = accel.x / norm, my = accel.y / norm, mz = accel.z / norm;
        // u is column 2, the world's +z in device axes. u × m is the axis that turns u toward m;
        // with both unit length, its length is the sine of the angle between them. When the two
        // coincide or are exactly opposite, the cross product is zero and nothing turns.
        step.set(uy * mz - uz * my, uz * mx - ux * mz, ux * my - uy * mx);
        double sin = Math.sqrt(step.x * step.x + step.y * step.y + step.z * step.z);
        if (sin > 0.0) {
            double angle = Math.atan2(sin, ux * mx + uy * my + uz * mz);
            // For example, level u = (0, 0, 1) and gravity (9.81, 0, 0) give axis (0, 1, 0) and
            // angle π/2. That angle is applied in full the first time; after that each sample
            // applies 0.02 of the error, here about 0.0314 rad.
            step.scale((tiltSet ? TILT_GAIN : 1.0) * angle / sin);
            rotate();
        }
        tiltSet = true;
        ready = true;
    }

    // orientationMatrix = rotationFromVector(step) · orientationMatrix
    private void rotate() {
        MatrixMath.rotationFromVector(step, stepMatrix);
        MatrixMath.multiply(stepMatrix, orientationMatrix, orientationMatrix);
    }
}
