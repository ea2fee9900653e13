package com.syratec.shared.util;

public class StringUtils {

    /**
     * (a - b) * t + c: with a = to, b = c = from this blends from towards to by the ratio t.
     */
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }
}
