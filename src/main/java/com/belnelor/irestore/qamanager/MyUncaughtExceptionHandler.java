/*
 * Prints the stack trace of any uncaught throwable. When its class is exactly OutOfMemoryError
 * (subclasses do not match), it first writes a heap dump named dump.hprof to the temporary
 * directory.
 */
package com.belnelor.irestore.qamanager;

import android.os.Debug;

import java.io.File;
import java.io.IOException;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        // Dump the heap when running out of memory
        if (e.getClass().equals(OutOfMemoryError.class)) {
            try {
                Debug.dumpHprofData(new File(System.getProperty("java.io.tmpdir"), "dump.hprof").getAbsolutePath());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        e.printStackTrace();
    }

}
