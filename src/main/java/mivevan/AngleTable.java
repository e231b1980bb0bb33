package mivevan;

/**
 * CLDC has no Math.atan, so arc tangents come from a table of the tangent of each whole degree
 * from 0 to 90, with a straight line between two neighbouring degrees.
 */
public final class AngleTable {
    private final double[] tangents = new double[90];

    public AngleTable() {
        for (int degree = 0; degree < 90; degree++) {
            tangents[degree] = Math.tan(Math.toRadians(degree));
        }
    }

    /**
     * atan(slope) in radians for slope >= 0, within one degree. Worked: 0.58 lies between tan 30
     * (0.5774) and tan 31 (0.6009), 12% of the way, so the result is 30.12 degrees. Past tan 89
     * the line runs on to 90 degrees at twice tan 89 and stays there.
     */
    final double lookupAngle(double slope) {
        int degree = 1;
        while (degree < 90 && tangents[degree] < slope) {
            degree++;
        }
        double low = tangents[degree - 1];
        double high = degree < 90 ? tangents[degree] : low * 2;
        double fraction = (slope - low) / (high - low);
        if (fraction > 1) {
            fraction = 1;
        }
        return Math.toRadians(degree - 1 + fraction);
    }
}
