/*
 * Executes each task by posting it to a Handler on the main looper, so even a call made on the
 * main thread runs the task later, in posting order.
 */
package com.rallelio.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs each task on the main looper. */
public class MainThreadExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
