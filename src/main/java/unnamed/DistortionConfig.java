/*
 * All fields are static and mutable, so one set of values is shared by the whole process. Each
 * write replaces a value for every reader. Until written, the floats and ints hold 0, while the
 * coefficients hold their initial values starting at k0 = 1.
 */
package unnamed;

/**
 * Lens and screen values that DeviceDisplaySetup writes and VRDistortion reads.
 */
public class DistortionConfig {
    // k0, k1, k2 of a plain radial lens.
    public static float[] distortionCoefficients = {1.0f, 0.22f, 0.24f};
    public static float distortionOffset;
    public static float distortionScale;
    public static float screenSizeScale;
    public static float aspect;
    public static float screenWidthMeters;
    public static float screenHeightMeters;
    public static float fieldOfView;
    public static float nearClip;
    public static float maxFieldOfView;
    public static float farClip;
    public static float centerRatio;
    public static float zoomDepth;
    public static int eyeWidthPixels;
    public static int screenHeightPixels;
}
