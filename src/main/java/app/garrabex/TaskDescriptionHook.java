/*
 * Rewrites a task description so its label ends with a one-based index taken from ConfigManager;
 * for example, index 0 gives the suffix " (1)". A null description is passed back unchanged, and a
 * label that already ends with the suffix is not altered.
 */
package app.garrabex;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.ActivityManager.TaskDescription;

import common.util.StringUtils;
import engine.hook.task.description.TaskDescriptionListener;
import engine.config.ConfigManager;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TaskDescriptionHook implements TaskDescriptionListener {

    @Override
    public TaskDescription modifyTaskDescription(TaskDescription taskDescription) {
        if (taskDescription == null) {
            return null;
        }
        // The stored index gets 1 added, so index 2 yields the suffix " (3)".
        int index = ConfigManager.getInstance().getIndex() + 1;
        String indexStr = StringUtils.newBuilder(" (").append(index).append(")").toString();
        String label = taskDescription.getLabel();
        if (label == null) {
            label = "";
        }
        // The endsWith check keeps the suffix from stacking when the same description passes
        // through again; "Mail (1)" is returned as is.
        if (!label.endsWith(indexStr)) {
            // A new description is built rather than the given one being changed, and it keeps the
            // icon and primary color.
            return new TaskDescription(
                label + indexStr,
                taskDescription.getIcon(),
                taskDescription.getPrimaryColor()
            );
        }
        return taskDescription;
    }
}
