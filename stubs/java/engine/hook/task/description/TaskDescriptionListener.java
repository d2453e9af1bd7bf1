// Stand-in for the virtual app engine's task-description hook: may rewrite the recents label/icon of a task.
package engine.hook.task.description;

import android.app.ActivityManager.TaskDescription;

public interface TaskDescriptionListener {

    TaskDescription modifyTaskDescription(TaskDescription taskDescription);
}
