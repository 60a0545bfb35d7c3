/*
 * Subclasses implement onNoDoubleClick; onClick forwards only clicks that are at least 1000 ms of
 * elapsed real time apart.
 */
package com.bh.rb.rbflutter;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击: a second click within MIN_CLICK_DELAY_TIME of the last one is dropped.
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at minus the delay lets the first click through even right after boot, since the
     * current time minus it is then at least 1000.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
