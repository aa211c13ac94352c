/*
 * Keeps app-wide state in a singleton published in onCreate: the login flag, the activity in front
 * and a list of activities to close together. BaseActivity.onResume sets the activity in front,
 * and DialogHelper draws on it. The login flag is read from preferences once at start and
 * afterwards changes only through setLoggedIn or logout.
 */
package com.lordarel.base;

import android.app.Activity;
import android.app.Application;

import com.lordarel.MainActivity;
import com.lordarel.net.UserSession;
import com.lordarel.util.SharedPrefsHelper;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the login state, the screen the user sees and the screens kept for
 * finishing together.
 */
public class BaseAplication extends Application {
    /**
     * Null until onCreate runs, so getInstance is only meaningful once the application has
     * started.
     */
    private static BaseAplication instance;
    private boolean loggedIn;
    private Activity currentActivity;
    private final List<Activity> activities = new ArrayList<>();

    public static BaseAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // Only the exact string "true" counts. Later writes to that preference don't reach this
        // field.
        loggedIn = new SharedPrefsHelper().getString("local_shared_file", "islogin", "").equals("true");
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every registered screen that is not a MainActivity, then empties the list, dropping
     * the MainActivity entries too.
     */
    public void finishActivitiesExceptMain() {
        for (Activity activity : activities) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Clears the flag in memory and in preferences and sets the session back to user id "0".
     */
    public void logout() {
        loggedIn = false;
        new SharedPrefsHelper().remove("local_shared_file", "islogin");
        UserSession.getInstance().setUserId("0");
    }
}
