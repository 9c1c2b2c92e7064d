/*
 * Mutable double vector used as scratch storage; set, copyFrom and scale all overwrite it in
 * place.
 */
package unnamed;

/**
 * A mutable 3-vector of doubles.
 */
public class Vector3 {
    public double x, y, z;

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void copyFrom(Vector3 other) {
        set(other.x, other.y, other.z);
    }

    public void scale(double s) {
        set(x * s, y * s, z * s);
    }
}
