package com.obmelor.util;

/**
 * Unit and angle conversions.
 */
public final class Convert {

    private Convert() {
    }

    /**
     * One nautical mile is 1.852 km.
     */
    public static double kmToNm(double km) {
        return km / 1.852;
    }

    /**
     * The same angle in degrees within -180..180, so 190 gives -170 and -540 gives -180.
     */
    public static double normalizeAngle180(double degrees) {
        double angle = degrees % 360.0;
        if(angle > 180.0)
            angle -= 360.0;
        else if(angle < -180.0)
            angle += 360.0;
        return angle;
    }
}
