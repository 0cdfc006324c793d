/*
 * Computes the great-circle distance between two latitude/longitude points in degrees, using the
 * spherical law of cosines, and returns it as an int.
 */
package unnamed;

public class GeoUtil {
    static double PI = 3.14159265359;
    static double TWO_PI = 6.28318530712;
    static double DEG_TO_RAD = 0.01745329252;
    static double EARTH_RADIUS = 6370693.5;
    public static int distance(double lat1, double lon1, double lat2, double lon2) {
        return (greatCircleDistance(lon1, lat1, lon2, lat2));
    }
    public static int greatCircleDistance(double long1, double lat1, double long2, double lat2) {
        double t1, t2, t3, tt;
        int distance;
        double radLong1 = DEG_TO_RAD * long1;
        double radLat1 = DEG_TO_RAD * lat1;
        double radLong2 = DEG_TO_RAD * long2;
        double radLat2 = DEG_TO_RAD * lat2;
        t1 = Math.sin(radLat1) * Math.sin(radLat2);
        t2 = Math.cos(radLat1) * Math.cos(radLat2);
        t3 = Math.cos(radLong1 - radLong2);
        tt = t1 + t2 * t3;
        if (tt > 1) { // keep rounding errors inside the domain of Math.acos
            tt = 1;
        } else if (tt < -1) {
            tt = -1;
        }
        // Example: two points on the equator one degree of longitude apart give acos(cos 0.01745)
        // = 0.01745 rad, so the result is about 111189, truncated toward zero.
        distance = (int) (EARTH_RADIUS * Math.acos(tt));
        return distance;
    }
}
