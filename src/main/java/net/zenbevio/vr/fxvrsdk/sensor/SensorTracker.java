/*
 * Fuses accelerometer and gyroscope events into a head orientation quaternion and detects taps,
 * and it all runs through one static SensorTracker instance. FXSensorStart creates that instance
 * and a sensor handler thread. onSensorChanged feeds each event both to SensorFusion and to the
 * tap detector. FXSensorUpdate predicts the orientation slightly ahead, remaps its axes, turns it
 * into a quaternion, smooths it over the last six samples and applies the reset offset. It stores
 * the result for the getters. Every other static method dereferences instance, so FXSensorStart
 * must run first.
 */
package net.zenbevio.vr.fxvrsdk.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.HandlerThread;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import unnamed.MatrixMath;
import unnamed.Quaternion;
import unnamed.Vector3;
import unnamed.TapDetector;
import unnamed.SensorFusion;
import unnamed.SensorListener;
import unnamed.SensorThread;

public class SensorTracker extends UnityPlayerActivity implements SensorEventListener {
	/**
	 * These are the two sensor types that onSensorChanged handles.
	 */
	private static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE};
	private static SensorTracker instance;
	private final SensorFusion fusion = new SensorFusion();
	private final TapDetector tapDetector = new TapDetector();
    private float gyroValues[] = new float[3];
    /**
     * Sets the length of the gyro magnitude history. The array on the next line is sized from this
     * value at construction, so changing it later would not resize the history.
     */
    private int smoothingWindow = 10;
    private float[] gyroMagnitudeHistory = new float[smoothingWindow];
    /**
     * Mean of the last smoothingWindow gyro magnitudes; taps only register while this stays below
     * the detector's gyroThreshold.
     */
    private float avgGyroMagnitude;
    /**
     * Taken from System.nanoTime rather than the event timestamp, so FXSensorUpdate can measure
     * the elapsed time against the same clock.
     */
    private long lastGyroTimeNanos;
    private float[] resultMatrix = new float[16];
    private float[] rotationPre = new float[16];
    private float[] rotationPost = new float[16];
    /**
     * Identity while fusion is not ready; after a ready update this field refers to
     * fusion.glMatrix itself rather than to its own array.
     */
    private float[] gyroMatrix = new float[16];
    private float[] partialMatrix = new float[16];
	private final Vector3 gyroVector = new Vector3();
	private final Vector3 accelVector = new Vector3();
	private volatile boolean started;
	private Looper sensorLooper;
	private SensorManager sensorManager;
	private SensorEventListener listener;
	private boolean listenerStarted;
	private final ArrayList listeners;
	private Quaternion yawOffset = new Quaternion();
    /**
     * Output quaternion components read by the getters. FXSensorStart zeroes them, and each
     * FXSensorUpdate overwrites them.
     */
    private float quatX, quatY, quatZ, quatW;
    private Quaternion orientation = new Quaternion();
    private Quaternion outputOrientation = new Quaternion();
    private Quaternion pitchQuat = new Quaternion();
    private Quaternion yawQuat = new Quaternion();
    private Quaternion tempQuat = new Quaternion();
    private float[] pitchAxis = new float[] {1.0f, 0.0f, 0.0f};
    private float[] yawAxis = new float[] {0.0f, 1.0f, 0.0f};
    /**
     * Six-slot histories used for smoothing, where slot 5 holds the newest sample and slot 0 the
     * oldest.
     */
    private Quaternion quatHistory[] = new Quaternion[6];
    private Vector3 axisHistory[] = new Vector3[6];
    private boolean initialFrame = true;

    private SensorTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        listeners = new ArrayList();

        // Fixed axis remaps, where FXSensorUpdate computes rotationPre × gyroMatrix ×
        // rotationPost. Angles are in degrees about x, y and z.
        Matrix.setRotateEulerM(rotationPre, 0, 0.0F, 0.0F, -90.0F);
        Matrix.setRotateEulerM(rotationPost, 0, -90.0F, 0.0F, 90.0F);
    }

    public static SensorManager getSensorManager(SensorTracker tracker) {
        return tracker.sensorManager;
    }

    public static SensorEventListener getListener(SensorTracker tracker) {
        return tracker.listener;
    }

    public static ArrayList getListeners(SensorTracker tracker) {
        return tracker.listeners;
    }

    public static int[] getSensorTypes() {
        return SENSOR_TYPES;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorevent) {
        switch (sensorevent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: {
                // tap detection on the z axis, gated by recent gyro activity
                TapDetector detector = tapDetector;
                float zAccel = sensorevent.values[2];
                // Scales z acceleration into the detector's range, so a resting z of 9.81 gives
                // 400 + 294.3 = 694.3.
                float sample = 400.0F + zAccel * 30.0F;
                for (int i = 0; i < detector.windowSize - 1; i++) {
                    detector.samples[i] = detector.samples[i + 1];
                }
                detector.samples[detector.windowSize - 1] = sample;
                float sum = 0.0f;
                for (int i = 0; i < detector.windowSize; i++) {
                    sum += detector.samples[i];
                }
                float mean = sum / detector.windowSize;
                for (int i = 0; i < detector.windowSize - 1; i++) {
                    detector.deviations[i] = detector.deviations[i + 1];
                }
                // The deviation is taken for the sample lagOffset places back from the end, not
                // for the newest sample, and is measured against the mean of the whole window.
                detector.deviations[detector.windowSize - 1] = detector.samples[detector.windowSize - detector.lagOffset] - mean;
                float maxDeviation = -100000.0F;
                float minDeviation = 100000.0F;
                // Finds the largest and smallest deviation over the last peakWindow entries.
                for (int i = detector.windowSize - 1; i >= detector.windowSize - detector.peakWindow; i--) {
                    if (detector.deviations[i] < minDeviation) {
                        minDeviation = detector.deviations[i];
                    }
                    if (detector.deviations[i] > maxDeviation) {
                        maxDeviation = detector.deviations[i];
                    }
                }
                // The product is negative only when recent deviations swing to both signs.
                // Thresholds are negative, so for example max 40 and min -30 give -1200, which
                // passes the -1000 threshold of sensitivity 0. A tap also requires the head to be
                // nearly still by gyro.
                if (maxDeviation * minDeviation < detector.threshold && avgGyroMagnitude < detector.gyroThreshold) {
                    long now = System.currentTimeMillis();
                    // Taps closer together than minTapInterval are ignored, but lastTapTime is
                    // still updated, so continued shaking keeps pushing the next accepted tap
                    // back.
                    if (now - detector.lastTapTime > detector.minTapInterval) {
                        // A second tap within doubleTapInterval of a registered one clears
                        // tapRegistered and raises no tap, so the next tap counts again.
                        // singleTapped stays set until FXSensorResetTap.
                        if (now - detector.lastTapTime < detector.doubleTapInterval && detector.tapRegistered) {
                            detector.tapRegistered = false;
                        } else {
                            detector.tapRegistered = true;
                            detector.singleTapped = true;
                        }
                    }
                    detector.lastTapTime = now;
                }

                accelVector.set(sensorevent.values[0], sensorevent.values[1], sensorevent.values[2]);
                fusion.processAccelerometer(accelVector);
                break;
            }

            case Sensor.TYPE_GYROSCOPE:

                for (int i = 0; i < 3; i++) {
                    gyroValues[i] = sensorevent.values[i];
                }
                float magnitude = (float) Math.sqrt(gyroValues[0] * gyroValues[0] + gyroValues[1] * gyroValues[1] + gyroValues[2] * gyroValues[2]);
                for (int i = 0; i < smoothingWindow - 1; i++) {
                    gyroMagnitudeHistory[i] = gyroMagnitudeHistory[i + 1];
                }
                gyroMagnitudeHistory[smoothingWindow - 1] = magnitude;
                float avg = 0.0f;
                for (int i = 0; i < smoothingWindow; i++) {
                    avg += gyroMagnitudeHistory[i];
                }
                // For the first nine events the history still holds its initial zeros, which pull
                // the average down.
                avgGyroMagnitude = (avg / smoothingWindow);
                lastGyroTimeNanos = System.nanoTime();

                gyroVector.set(sensorevent.values[0], sensorevent.values[1], sensorevent.values[2]);
                fusion.processGyroscope(gyroVector, sensorevent.timestamp);
                break;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public static void FXSensorStart(Context context) {
        // The instance is built from the first context passed in, and later calls reuse it.
        if (instance == null) {
            instance = new SensorTracker(context);
        }
        if (!instance.started) {
            // The fusion state is reset on every start, so orientation rebuilds from fresh sensor
            // data after a pause.
            instance.fusion.reset();
            synchronized (instance.listeners) {
                instance.listeners.add(instance);
            }
            if (!instance.listenerStarted) {

                // The listener and handler thread are only created when none is running. The
                // thread's Looper is kept so FXSensorStop can quit it.
                instance.listener = new SensorListener(instance);

                HandlerThread handlerthread = new SensorThread(instance, "sensor");
                handlerthread.start();

                instance.sensorLooper = handlerthread.getLooper();
                instance.listenerStarted = true;
                instance.started = true;
                instance.quatW = 0.0F;
                instance.quatZ = 0.0F;
                instance.quatY = 0.0F;
                instance.quatX = 0.0F;
            }
        }
    }

    public static void FXSensorStop(Context context) {
        // Does nothing unless tracking was started, and clearing both flags makes the next
        // FXSensorStart build a new listener and thread.
        if (instance.started) {
            synchronized (instance.listeners) {
                instance.listeners.remove(instance);
            }
            if (instance.listenerStarted) {
                instance.sensorManager.unregisterListener(instance.listener);
                instance.listener = null;
                instance.sensorLooper.quit();
                instance.sensorLooper = null;
                instance.listenerStarted = false;
                instance.started = false;
            }
        }
    }

    public static void FXSensorUpdate() {
        // Fusion's monitor is held while its matrices are read and the prediction is written.
        synchronized (instance.fusion) {
            if (instance.fusion.ready) {
                double timeSinceLastGyroEvent = (System.nanoTime() - instance.lastGyroTimeNanos) / 1.0E9;
                SensorFusion fusion = instance.fusion;
                // Prediction horizon in seconds. For example, 0.01 s since the last gyro event
                // with predictionScale 1 gives 0.01 + 0.075 = 0.085 s.
                double timeFactor = timeSinceLastGyroEvent + 0.075 * fusion.predictionScale;
                fusion.rotationVector.copyFrom(fusion.gyroRate);
                // Scales the gyro rate by the negated horizon and turns it into a delta rotation.
                // That rotation is then applied to the fused orientation to extrapolate it.
                fusion.rotationVector.scale(-timeFactor);
                MatrixMath.rotationFromVector(fusion.rotationVector, fusion.deltaMatrix);
                MatrixMath.multiply(fusion.deltaMatrix, fusion.orientationMatrix, fusion.predictedMatrix);
                // Element (i, j) goes to column-major index j*4+i, so the GL array holds the same
                // 3×3 rotation. The lines after this clear translation and the bottom row and set
                // index 15 to 1.
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        fusion.glMatrix[j * 4 + i] = (float) fusion.predictedMatrix.get(i, j);
                    }
                }
                fusion.glMatrix[11] = 0.0F;
                fusion.glMatrix[7] = 0.0F;
                fusion.glMatrix[3] = 0.0F;
                fusion.glMatrix[14] = 0.0F;
                fusion.glMatrix[13] = 0.0F;
                fusion.glMatrix[12] = 0.0F;
                fusion.glMatrix[15] = 1.0F;
                instance.gyroMatrix = fusion.glMatrix;
            } else {
                // Until fusion is ready, the output is just the fixed remap of an identity
                // rotation.
                Matrix.setIdentityM(instance.gyroMatrix, 0);
            }
        }

        Matrix.multiplyMM(instance.partialMatrix, 0, instance.rotationPre, 0, instance.gyroMatrix, 0);
        Matrix.multiplyMM(instance.resultMatrix, 0, instance.partialMatrix, 0, instance.rotationPost, 0);

        // rotation matrix to quaternion
        Quaternion quat = instance.orientation;
        float[] m = instance.resultMatrix;
        // Each component's magnitude comes from the diagonal, and max(0, …) keeps rounding from
        // feeding a negative value to sqrt. w stays non-negative, and x, y and z take their signs
        // from off-diagonal differences.
        quat.w = 0.5 * Math.sqrt(Math.max(0.0, 1.0F + m[0] + m[5] + m[10]));
        quat.x = 0.5 * Math.sqrt(Math.max(0.0, 1.0F + m[0] - m[5] - m[10]));
        quat.y = 0.5 * Math.sqrt(Math.max(0.0, 1.0F - m[0] + m[5] - m[10]));
        quat.z = 0.5 * Math.sqrt(Math.max(0.0, 1.0F - m[0] - m[5] + m[10]));
        quat.x = Math.copySign(quat.x, m[9] - m[6]);
        quat.y = Math.copySign(quat.y, m[2] - m[8]);
        quat.z = Math.copySign(quat.z, m[4] - m[1]);

        // For a unit quaternion the vector part has length sqrt(1 − w²), so dividing by it gives
        // the unit rotation axis of this sample.
        double mag = Math.sqrt(1.0 - instance.orientation.w * instance.orientation.w);
        double x = instance.orientation.x / mag;
        double y = instance.orientation.y / mag;
        double z = instance.orientation.z / mag;

        // On the first frame every history slot holds the current orientation and every axis
        // starts at zero, so smoothing begins on the next call.
        if (instance.initialFrame) {
            for (int i = 0; i < 6; i++) {
                instance.quatHistory[i] = instance.orientation;
            }
            for (int i = 0; i < 6; i++) {
                instance.axisHistory[i] = new Vector3();
            }
            instance.initialFrame = false;
        } else {

            for (int i = 0; i < 5; i++) {
                instance.quatHistory[i] = instance.quatHistory[i + 1];
            }
            for (int i = 0; i < 5; i++) {
                instance.axisHistory[i].copyFrom(instance.axisHistory[i + 1]);
            }
            instance.quatHistory[5] = instance.orientation;
            instance.axisHistory[5].set(x, y, z);
            // The weight toward history slot i starts at 0.35 for the newest older sample and
            // halves each step: 0.35, 0.175, 0.0875, 0.04375, 0.021875.
            double linearBlend = 0.35f;

            // slerp towards the older samples with halving weights
            for (int i = 4; i >= 0; i--) {
                instance.tempQuat.x = instance.quatHistory[i].x;
                instance.tempQuat.y = instance.quatHistory[i].y;
                instance.tempQuat.z = instance.quatHistory[i].z;
                instance.tempQuat.w = instance.quatHistory[i].w;
                double axisDot = instance.axisHistory[i].x * x + instance.axisHistory[i].y * y + instance.axisHistory[i].z * z;
                // A history sample whose axis points opposite the current axis is negated before
                // blending.
                if (axisDot < 0.0) {
                    instance.tempQuat.negate();
                }
                Quaternion q1 = instance.orientation;
                Quaternion q2 = instance.tempQuat;
                Quaternion newQuat = new Quaternion();
                double cosHalfTheta = q1.x * q2.x + q1.y * q2.y + q1.z * q2.z + q1.w * q2.w;
                // Negating q2 when the dot product is negative makes the blend take the shorter
                // arc.
                if (cosHalfTheta < 0.0) {
                    q2.negate();
                    cosHalfTheta = -cosHalfTheta;
                }
                double s1 = 1.0 - linearBlend;
                double s2 = linearBlend;
                // Spherical weights are used only when 1 − cos exceeds 0.1, that is, when the half
                // angle is above about 25.8°. Otherwise the linear weights s1 and s2 are kept.
                if (1.0 - cosHalfTheta > 0.1) {
                    double halfTheta = Math.acos(cosHalfTheta);
                    double sinHalfTheta = Math.abs(Math.sin(halfTheta));
                    double oneOverSinHalfTheta = sinHalfTheta > 0 ? 1.0 / Math.sin(halfTheta) : 0;
                    s1 = Math.sin(s1 * halfTheta) * oneOverSinHalfTheta;
                    s2 = oneOverSinHalfTheta * Math.sin(s2 * halfTheta);
                }
                newQuat.x = q1.x * s1 + q2.x * s2;
                newQuat.y = q1.y * s1 + q2.y * s2;
                newQuat.z = q1.z * s1 + q2.z * s2;
                newQuat.w = q1.w * s1 + q2.w * s2;
                // Each step blends from the previous step's result, so older samples pull on an
                // already smoothed orientation.
                instance.orientation = newQuat;
                linearBlend *= 0.5;
            }
        }

        // The reset offset is multiplied on the left of the smoothed orientation.
        instance.outputOrientation = instance.yawOffset.multiply(instance.orientation);

        instance.quatX = (float) instance.outputOrientation.x;
        instance.quatY = (float) instance.outputOrientation.y;
        instance.quatZ = (float) instance.outputOrientation.z;
        instance.quatW = (float) instance.outputOrientation.w;
    }

    public static void FXSensorResetYaw() {
        double[] measuredViewingDirection = instance.orientation.getViewingDirection();
        // Yaw is zero when the view points along −z; a view along −x gives atan2(1, 0) = π/2, and
        // the offset then rotates by −π/2 about y.
        float yaw = (float) Math.atan2(-measuredViewingDirection[0], -measuredViewingDirection[2]);
        instance.yawOffset.setFromAxisAngle(-yaw, instance.yawAxis);
    }

    public static void FXSensorResetYawPitch() {
        double[] measuredViewingDirection = instance.orientation.getViewingDirection();

        // Pitch is the angle of the view direction above the horizontal x–z plane.
        float pitchValue = (float) Math.atan2(measuredViewingDirection[1], Math.sqrt(measuredViewingDirection[0] * measuredViewingDirection[0] + measuredViewingDirection[2] * measuredViewingDirection[2]));

        float yawValue = (float) Math.atan2(-measuredViewingDirection[0], -measuredViewingDirection[2]);
        instance.pitchQuat.setFromAxisAngle(pitchValue, instance.pitchAxis);
        instance.yawQuat.setFromAxisAngle(yawValue, instance.yawAxis);
        // These four lines form the Hamilton product yawQuat × pitchQuat.
        instance.yawOffset.x = instance.yawQuat.x * instance.pitchQuat.w + instance.yawQuat.y * instance.pitchQuat.z - instance.yawQuat.z * instance.pitchQuat.y + instance.yawQuat.w * instance.pitchQuat.x;
        instance.yawOffset.y = -instance.yawQuat.x * instance.pitchQuat.z + instance.yawQuat.y * instance.pitchQuat.w + instance.yawQuat.z * instance.pitchQuat.x + instance.yawQuat.w * instance.pitchQuat.y;
        instance.yawOffset.z = instance.yawQuat.x * instance.pitchQuat.y - instance.yawQuat.y * instance.pitchQuat.x + instance.yawQuat.z * instance.pitchQuat.w + instance.yawQuat.w * instance.pitchQuat.z;
        instance.yawOffset.w = -instance.yawQuat.x * instance.pitchQuat.x - instance.yawQuat.y * instance.pitchQuat.y - instance.yawQuat.z * instance.pitchQuat.z + instance.yawQuat.w * instance.pitchQuat.w;
        // Negating x, y and z conjugates the product, which for a unit quaternion is its inverse,
        // so the offset undoes the measured pitch and yaw.
        instance.yawOffset.x = -instance.yawOffset.x;
        instance.yawOffset.y = -instance.yawOffset.y;
        instance.yawOffset.z = -instance.yawOffset.z;
        instance.yawOffset.normalize();
    }

    public static boolean FXSensorIsSingleTapped() {
        // Stays true from the detected tap until FXSensorResetTap clears it.
        return instance.tapDetector.singleTapped;
    }

    public static void FXSensorResetTap() {
        instance.tapDetector.singleTapped = false;
    }

    public static void FXSensorSetTapSensitivity(int sensitivity) {
        // Higher levels set the threshold closer to zero, so smaller swings count as taps. Values
        // outside 0 to 3 leave the threshold unchanged.
        if (sensitivity == 0) {
            instance.tapDetector.threshold = -1000.0f;
        } else if (sensitivity == 1) {
            instance.tapDetector.threshold = -500.0f;
        } else if (sensitivity == 2) {
            instance.tapDetector.threshold = -200.0f;
        } else if (sensitivity == 3) {
            instance.tapDetector.threshold = -50.0f;
        }
    }

    public static float FXSensorGetQuaternionX() {
        // Returns the value from the latest FXSensorUpdate, which is zero after a start until the
        // first update runs.
        return instance.quatX;
    }

    public static float FXSensorGetQuaternionY() {
        return instance.quatY;
    }

    public static float FXSensorGetQuaternionZ() {
        return instance.quatZ;
    }

    public static float FXSensorGetQuaternionW() {
        return instance.quatW;
    }
}
