package com.obmelor.util;

/**
 * Distances on the earth, taken as a sphere.
 */
public final class Distance {

    private Distance() {
    }

    /**
     * The mean earth radius in km.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * The great-circle distance in km between two points given in degrees (haversine formula).
     */
    public static float greatCircle(float lat1, float lon1, float lat2, float lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double sinDLat = Math.sin((phi2 - phi1) / 2.0);
        double sinDLon = Math.sin(Math.toRadians(lon2 - lon1) / 2.0);
        double a = sinDLat * sinDLat + Math.cos(phi1) * Math.cos(phi2) * sinDLon * sinDLon;
        return (float)(2.0 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a))));
    }
}
