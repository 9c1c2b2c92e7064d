/*
 * Double-precision rotation quaternion with public components, used to convert rotation matrices,
 * compose rotations and derive a viewing direction.
 */
package unnamed;

/**
 * A rotation quaternion; a new one is the identity.
 */
public class Quaternion {
    public double x, y, z;
    public double w = 1.0;

    /**
     * q and −q describe the same rotation, so this changes the sign only, not the rotation.
     */
    public void negate() {
        x = -x;
        y = -y;
        z = -z;
        w = -w;
    }

    /**
     * Returns the Hamilton product this·q.
     */
    public Quaternion multiply(Quaternion q) {
        // Returns a new object on each call; this and q stay unchanged.
        Quaternion r = new Quaternion();
        r.x = w * q.x + x * q.w + y * q.z - z * q.y;
        r.y = w * q.y - x * q.z + y * q.w + z * q.x;
        r.z = w * q.z + x * q.y - y * q.x + z * q.w;
        r.w = w * q.w - x * q.x - y * q.y - z * q.z;
        return r;
    }

    /**
     * The rotation by angle radians about the unit axis.
     */
    public void setFromAxisAngle(float angle, float[] axis) {
        double s = Math.sin(angle / 2.0);
        x = axis[0] * s;
        y = axis[1] * s;
        z = axis[2] * s;
        w = Math.cos(angle / 2.0);
    }

    /**
     * The quaternion of the rotation matrix m.
     */
    public void setFromMatrix(MatrixMath m) {
        // Each magnitude comes from the diagonal and each vector sign from an off-diagonal
        // difference, with w taken as non-negative; Math.max keeps rounding from producing a
        // negative square root. For example, the 90° rotation about z, with m10 = 1 and m01 = −1,
        // gives w = z = √0.5.
        w = 0.5 * Math.sqrt(Math.max(0.0, 1.0 + m.get(0, 0) + m.get(1, 1) + m.get(2, 2)));
        x = Math.copySign(0.5 * Math.sqrt(Math.max(0.0, 1.0 + m.get(0, 0) - m.get(1, 1) - m.get(2, 2))), m.get(2, 1) - m.get(1, 2));
        y = Math.copySign(0.5 * Math.sqrt(Math.max(0.0, 1.0 - m.get(0, 0) + m.get(1, 1) - m.get(2, 2))), m.get(0, 2) - m.get(2, 0));
        z = Math.copySign(0.5 * Math.sqrt(Math.max(0.0, 1.0 - m.get(0, 0) - m.get(1, 1) + m.get(2, 2))), m.get(1, 0) - m.get(0, 1));
    }

    public void normalize() {
        double length = Math.sqrt(x * x + y * y + z * z + w * w);
        x /= length;
        y /= length;
        z /= length;
        w /= length;
    }

    /**
     * This rotation applied to (0, 0, -1).
     */
    public double[] getViewingDirection() {
        // This is the negated third column of this rotation's matrix; the identity gives (0, 0,
        // −1).
        return new double[] {
                -2.0 * (x * z + w * y),
                -2.0 * (y * z - w * x),
                -(1.0 - 2.0 * (x * x + y * y))};
    }
}
