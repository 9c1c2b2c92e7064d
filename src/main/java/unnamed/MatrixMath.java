/*
 * Row-major 3x3 double matrix used for rotations. rotationFromVector builds a rotation from a
 * rotation vector and multiply composes two; both write into a matrix the caller supplies, so
 * per-sample code can reuse storage.
 */
package unnamed;

/**
 * A 3x3 matrix of doubles, stored by rows.
 */
public class MatrixMath {
    private final double[] m = new double[9];

    public MatrixMath() {
        setIdentity();
    }

    public double get(int row, int col) {
        return m[row * 3 + col];
    }

    public void setIdentity() {
        for (int i = 0; i < 9; i++) {
            // Indices 0, 4 and 8, the ones where i % 4 == 0, form the diagonal.
            m[i] = i % 4 == 0 ? 1.0 : 0.0;
        }
    }

    /**
     * The rotation by |v| radians about v (Rodrigues' formula); the identity for a zero vector.
     */
    public static void rotationFromVector(Vector3 v, MatrixMath out) {
        double angle = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        out.setIdentity();
        if (angle == 0.0) {
            return;
        }
        double x = v.x / angle, y = v.y / angle, z = v.z / angle;
        double s = Math.sin(angle), c = 1.0 - Math.cos(angle);
        double[] r = out.m;
        // Each diagonal term is 1 − (1 − cos)·(1 − axis²). For example, v = (0, 0, π/2) gives r0 =
        // r4 = 0, r8 = 1, r1 = −1 and r3 = 1, which turns x into y.
        r[0] -= c * (y * y + z * z);
        r[4] -= c * (x * x + z * z);
        r[8] -= c * (x * x + y * y);
        r[1] = c * x * y - s * z;
        r[3] = c * x * y + s * z;
        r[2] = c * x * z + s * y;
        r[6] = c * x * z - s * y;
        r[5] = c * y * z - s * x;
        r[7] = c * y * z + s * x;
    }

    /**
     * out = a·b. out may be a or b.
     */
    public static void multiply(MatrixMath a, MatrixMath b, MatrixMath out) {
        // A fresh buffer, so writing the product cannot overwrite an input still being read when
        // out is the same object as a or b.
        double[] r = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] = a.get(i, 0) * b.get(0, j) + a.get(i, 1) * b.get(1, j) + a.get(i, 2) * b.get(2, j);
            }
        }
        System.arraycopy(r, 0, out.m, 0, 9);
    }
}
