/*
 * Tests start-up: the launcher intent opens the splash, which hands over to the main screen after
 * a delay, or at once to the calculator when a launch password is saved. The main screen's
 * start-up is checked by the config request and the startup count that the test server sees. The
 * second test starts the application as if in a hidden app's process and checks the
 * task-description hook it installs on the engine.
 */
package com.quanevik.hidemaster;

import android.app.ActivityManager.TaskDescription;
import android.content.Intent;
import android.os.Looper;

import com.android.calculator2.Calculator;
import com.quanevik.hidemaster.ui.MainActivity;
import com.quanevik.hidemaster.ui.SplashActivity;

import com.lody.virtual.client.core.VirtualCore;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import app.garrabex.TaskDescriptionHook;
import app.launch.AppLaunchHelper;
import engine.hook.task.description.TaskDescriptionListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensMainScreenAfterSplash() {
        assertTrue(app instanceof HmApp);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(launcher);
        // Nothing is started after one second, but the main screen is started by 1.3 s, so the
        // splash delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = open(next);
        assertTrue(texts(main).contains(app.getString(R.string.main_add_app)));
        assertTrue(texts(main).contains(app.getString(R.string.main_empty_hint)));
        // The main screen asks the server for its config, and the server records exactly one
        // startup.
        waitFor(() -> server.requests().contains("/0/config") && server.startups() == 1);

        // with a launch password the splash hands over to the calculator at once
        AppLaunchHelper.savePassword(app, "1234");
        splash = open(launcher);
        assertEquals(Calculator.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void hiddenAppTasksAreLabelledWithTheEngineInstance() {
        // the engine starts the host application again in each hidden app's process
        VirtualCore.asVirtualProcess = true;
        // The finally block restores the static flag even if onCreate throws, so later tests run
        // as the host process.
        try {
            app.onCreate();
        } finally {
            VirtualCore.asVirtualProcess = false;
        }
        TaskDescriptionListener hook = VirtualCore.get().getTaskDescriptionListener();
        assertTrue(hook instanceof TaskDescriptionHook);
        TaskDescription tagged = hook.modifyTaskDescription(new TaskDescription("Notes"));
        // The hook appends " (1)" to the label.
        assertEquals("Notes (1)", tagged.getLabel());
        // An already tagged description comes back as the same object, so the suffix is never
        // added twice.
        assertSame(tagged, hook.modifyTaskDescription(tagged));
        // A null label gives the suffix alone.
        assertEquals(" (1)", hook.modifyTaskDescription(new TaskDescription((String) null)).getLabel());
    }
}
