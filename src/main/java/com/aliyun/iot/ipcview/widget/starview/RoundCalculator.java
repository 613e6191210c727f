package com.aliyun.iot.ipcview.widget.starview;

/**
 * Geometry of the round joystick. Angles are in degrees, 0 to 360, counterclockwise from the
 * right with up positive (screen y grows downward, so it is inverted here).
 */
public class RoundCalculator {

    public static double calTwoPointDistant(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The point at the given distance from the center, in the direction of (x, y): {x, y}.
     */
    public static double[] calPointLocationByAngle(float centerX, float centerY, float x, float y, double radius) {
        double angle = Math.atan2(y - centerY, x - centerX);
        return new double[]{centerX + radius * Math.cos(angle), centerY + radius * Math.sin(angle)};
    }

    public static double calTwoPointAngleDegree(float centerX, float centerY, float x, float y) {
        double degree = Math.toDegrees(Math.atan2(centerY - y, x - centerX));
        return degree < 0 ? degree + 360 : degree;
    }
}
