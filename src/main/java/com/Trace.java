package com;

import android.util.Log;

public class Trace {

    /**
     * Logs the method that called this one.
     */
    public static void log() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d("Trace", caller.getClassName() + "." + caller.getMethodName());
    }
}
