/*
 * Small working replacement for the "sd core" ActivityPageManager: a singleton list of the live
 * activities; the base activity adds itself in onCreate and removes itself in onDestroy.
 */
package com.sd.core.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityPageManager {

    private static final ActivityPageManager instance = new ActivityPageManager();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityPageManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
