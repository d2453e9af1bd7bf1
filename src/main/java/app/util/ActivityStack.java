/*
 * Keeps a list of activities that callers register with addActivity, and finishes them in bulk:
 * those of one exact class, all of them, or all but a given set of classes. The selective methods
 * call finish on matching activities and replace the list with a new one holding only the
 * activities left running. addActivity appends without a duplicate check.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static ActivityStack INSTANCE;

    public static ActivityStack getInstance() {
        if (INSTANCE == null) {
            synchronized (ActivityStack.class) {
                INSTANCE = new ActivityStack();
            }
        }
        return INSTANCE;
    }

    public List<Activity> activities = new ArrayList<>();

    public void finishActivity(Class<?> clz) {
        List<Activity> remaining = new ArrayList<>();
        for (Activity act : activities) {
            // Matching is by exact runtime class, so subclasses of clz are neither finished nor
            // removed.
            if (clz.equals(act.getClass())) {
                act.finish();
            } else {
                remaining.add(act);
            }
        }
        activities = remaining;
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void finishAllExcept(Class... keptClasses) {
        // Called with no arguments, keptClasses is an empty array of length 0, so every activity
        // is finished and the list ends empty; only an explicit null array skips the whole call.
        if (keptClasses != null) {
            int length = keptClasses.length;
            List<Activity> remaining = new ArrayList<>();
            for (Activity act : activities) {
                int i = 0;
                // The empty loop stops at the first kept class equal to the activity's class; i
                // reaching length means no match, e.g. with two kept classes an unmatched activity
                // ends at i == 2 and is finished.
                for (; i < length && !act.getClass().equals(keptClasses[i]); i++) {
                }
                if (i == length) {
                    act.finish();
                } else {
                    remaining.add(act);
                }
            }
            activities = remaining;
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
