/*
 * A Runnable bound to a LinquetsDisplayActivity whose run method has an empty body, so running it
 * has no effect.
 */
package com.melvobex.linquet.activity;

final class NoOpRunnable implements Runnable {
    final LinquetsDisplayActivity activity;

    NoOpRunnable(LinquetsDisplayActivity linquetdisplayactivity) {
        activity = linquetdisplayactivity;
    }

    @Override
    public final void run() {
    }
}
