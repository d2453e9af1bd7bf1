// Stand-in for the virtual app engine's process hook: told when an app's process starts and around its
// Application's onCreate inside the engine.
package engine.hook.process;

import android.app.Application;
import android.content.Context;

public interface ProcessListener {

    void onApplicationCreating(String packageName, String processName, Application application);

    void onApplicationCreated(String packageName, String processName, Application application);

    void onProcessStarting(String packageName, String processName, Context context);
}
