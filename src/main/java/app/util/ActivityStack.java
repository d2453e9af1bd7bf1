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
        List<Activity> _acts = new ArrayList<>();
        for (Activity act : activities) {
            if (clz.equals(act.getClass())) {
                act.finish();
            } else {
                _acts.add(act);
            }
        }
        activities = _acts;
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void finishAllExcept(Class... clzArr) {
        if (clzArr != null) {
            int length = clzArr.length;
            List<Activity> _acts = new ArrayList<>();
            for (Activity act : activities) {
                int in = 0;
                for (; in < length && !act.getClass().equals(clzArr[in]); in++) {
                }
                if (in == length) {
                    act.finish();
                } else {
                    _acts.add(act);
                }
            }
            activities = _acts;
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
