// Stand-in for Android-Error-Reporter's ExceptionReporter (no registry serves it in a JVM-runnable form); it only logs uncaught exceptions.
package de.quist.app.errorreporter;

import android.content.Context;
import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionReporter";

    private final String clientID;
    private final String reference;
    private final String sessionID;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private ExceptionReporter(String clientID, String reference, String sessionID, Thread.UncaughtExceptionHandler previousHandler) {
        this.clientID = clientID;
        this.reference = reference;
        this.sessionID = sessionID;
        this.previousHandler = previousHandler;
    }

    public static ExceptionReporter register(Context context, String clientID, String reference, String sessionID) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = current instanceof ExceptionReporter
                ? ((ExceptionReporter) current).previousHandler : current;
        ExceptionReporter reporter = new ExceptionReporter(clientID, reference, sessionID, previous);
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        return reporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " (clientID=" + clientID
                + ", reference=" + reference + ", sessionID=" + sessionID + ")", throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
