/*
 * Implements ProcessListener with empty bodies, so the lifecycle events it receives, before and
 * after Application creation and at process start, are ignored.
 */
package app.garrabex;

import android.app.Application;
import android.content.Context;

import engine.hook.process.ProcessListener;

public class ProcessCallback implements ProcessListener {

    @Override
    public void onApplicationCreating(String packageName, String processName, Application context) {}

    @Override
    public void onApplicationCreated(String packageName, String processName, Application context) {}

    @Override
    public void onProcessStarting(String packageName, String processName, Context context) {}
}
