/*
 * Slides accelerometer z samples through a TapDetector's windows and keeps a smoothed gyroscope
 * magnitude that can block taps. A passing sample is reported to the SensorReader as a single or a
 * double tap, depending on the time since the previous passing sample. The detector's arrays and
 * timing fields are changed in place here.
 */
package net.zenbevio.vr.shmdsdk.sensor.gesture;

import net.zenbevio.vr.shmdsdk.sensor.SensorReader;

import unnamed.TapDetector;

/**
 * Knock gestures: a sharp swing of the accelerometer's z value to both sides of its recent mean,
 * while the gyroscope is quiet, is a tap; a second one soon after the first is a double tap.
 */
public class GestureSensor {
    // The tap code's scale (per m/s²), in which TapDetector's thresholds are given.
    private static final float SAMPLE_SCALE = 30.0f;
    // Weight of each gyroscope sample in the running average of its magnitude.
    private static final float GYRO_SMOOTHING = 0.1f;

    private final SensorReader reader;
    private final TapDetector detector = new TapDetector();
    private float gyroMagnitude;

    public GestureSensor(SensorReader reader) {
        this.reader = reader;
    }

    /**
     * An accelerometer sample, m/s².
     */
    public void processAccelerometer(float x, float y, float z) {
        int last = detector.windowSize - 1;
        // Drops the oldest value, so index last always holds the newest sample.
        System.arraycopy(detector.samples, 1, detector.samples, 0, last);
        detector.samples[last] = z * SAMPLE_SCALE;
        float mean = 0.0f;
        for (float sample : detector.samples) {
            mean += sample / detector.windowSize;
        }
        System.arraycopy(detector.deviations, 1, detector.deviations, 0, last);
        // With lagOffset 1, this is the newest sample's distance from the window mean.
        detector.deviations[last] = detector.samples[detector.windowSize - detector.lagOffset] - mean;
        float max = 0.0f, min = 0.0f;
        for (int i = detector.windowSize - detector.peakWindow; i <= last; i++) {
            max = Math.max(max, detector.deviations[i]);
            min = Math.min(min, detector.deviations[i]);
        }
        // max is at least 0 and min at most 0, so the product is negative only when the last
        // peakWindow deviations swing both ways. For example, a ±3 m/s² knock gives about ±90, a
        // product near −8100, which is below −500 and counts.
        if (max * min >= detector.threshold || gyroMagnitude >= detector.gyroThreshold) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - detector.lastTapTime > detector.minTapInterval) {
            // A detection more than 150 ms and less than 500 ms after the last detecting sample
            // completes a double tap and clears the pending single.
            if (detector.tapRegistered && now - detector.lastTapTime < detector.doubleTapInterval) {
                detector.tapRegistered = false;
                reader.onDoubleTapDetected();
            } else {
                detector.tapRegistered = true;
                reader.onSingleTapDetected();
            }
        }
        // A knock rings for a few samples; each of them pushes the interval forward.
        detector.lastTapTime = now;
    }

    /**
     * A gyroscope sample, rad/s.
     */
    public void processGyroscope(float x, float y, float z) {
        // Exponential average: ten samples at 3 rad/s, starting from 0, reach about 1.95, which is
        // over gyroThreshold 1; ten zero samples then decay it to about 0.68.
        gyroMagnitude += ((float) Math.sqrt(x * x + y * y + z * z) - gyroMagnitude) * GYRO_SMOOTHING;
    }
}
