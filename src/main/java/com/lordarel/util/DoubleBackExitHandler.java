/*
 * Remembers when the last back press showed the toast, and a call within two seconds of it
 * finishes the registered screens and then the given activity. The first call always shows the
 * toast, since firstBackTime starts at zero.
 */
package com.lordarel.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lordarel.base.BaseAplication;

/**
 * Back twice within two seconds closes the app; the first back only says so.
 */
public class DoubleBackExitHandler {
    private static final long EXIT_INTERVAL = 2000;
    private final Activity activity;
    private final BaseAplication application;
    private long firstBackTime;

    public DoubleBackExitHandler(Activity activity, BaseAplication application) {
        this.activity = activity;
        this.application = application;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        long now = System.currentTimeMillis();
        // Example: a press at t shows the toast, and one at t+1500 exits because 1500 is not over
        // 2000. A press at t+2500 instead shows the toast again and restarts the window.
        if (now - firstBackTime > EXIT_INTERVAL) {
            firstBackTime = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            application.finishActivitiesExceptMain();
            activity.finish();
        }
        // True in both branches, so the key event is reported as handled.
        return true;
    }
}
