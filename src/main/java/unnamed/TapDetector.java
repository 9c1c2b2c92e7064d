/*
 * Plain mutable settings and state, read and written directly by the tap code. windowSize only
 * sizes the arrays at construction, so changing it later does not resize them.
 */
package unnamed;

/**
 * Settings and state of the tap detection on the accelerometer's z axis. Samples are in the
 * scaled units of the tap code (30 per m/s²), so a swing of about ±0.75 m/s² inside the peak
 * window passes the starting threshold while a device held still stays far from it.
 */
public class TapDetector {
    public int windowSize = 20;
    public float[] samples = new float[windowSize];
    public float[] deviations = new float[windowSize];
    public int lagOffset = 1;
    public int peakWindow = 6;
    /**
     * The product of the largest positive and the largest negative recent deviation must fall
     * below this value.
     */
    public float threshold = -500.0f;
    // rad/s of averaged gyroscope magnitude at which taps are blocked
    public float gyroThreshold = 1.0f;
    public long lastTapTime;
    public long minTapInterval = 150;
    public long doubleTapInterval = 500;
    public boolean tapRegistered;
    public boolean singleTapped;
}
