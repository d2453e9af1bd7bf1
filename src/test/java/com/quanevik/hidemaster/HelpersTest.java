/*
 * Robolectric tests for the shared helpers: XOR file copies, size formatting, a bounded closeable
 * stack, text I/O, Base64 storage, ciphers and digests, device ids, the accelerometer sampler,
 * async tasks, the activity stack and the app picker list. Each test builds its input in the app's
 * files directory or through Robolectric shadows, calls the helper directly and asserts on bytes,
 * strings or screen state. Tests that cross threads hand a condition to the inherited waitFor so
 * background results can reach the main looper before asserting. The private helpers at the end
 * build files, closeables and intents, and read the names shown in a RecyclerView.
 */
package com.quanevik.hidemaster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevik.hidemaster.ui.AboutUI;
import com.quanevik.hidemaster.ui.MainActivity;
import com.quanevik.hidemaster.ui.TransitionUI;
import com.quanevik.hidemaster.ui.app.controller.AppPickActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import adapter.BaseRecyclerAdapter;
import app.ads.DeviceIdUtil;
import app.async.AsyncTasks;
import app.io.util.CloseableStack;
import app.launch.AppLaunchHelper;
import app.storage.FileUtils;
import app.util.ActivityStack;
import app.util.CryptoUtils;
import app.util.UpdateUtils;
import app.util.UserSession;
import sensor.AccelerometerSampler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The helpers the jobs rest on (issue 9, job 5): files, crypto, device ids, sensor, tasks, screens, lists. */
public class HelpersTest extends AppTestSupport {

    @Test
    public void xorCopyFlipsBytesWithItsKeyAndUndoesItself() throws Exception {
        // The input holds zero and values with the high bit set, which need (byte) casts because
        // Java bytes are signed.
        byte[] plain = {0x41, 0x00, (byte) 0xFF, (byte) 0x88};
        // All three files sit in the app's files directory, so each test starts from paths it
        // owns.
        File src = write("plain.bin", plain), once = file("once.bin"), twice = file("twice.bin");
        // With false every byte is XORed; the expected array is fixed by the helper's key, so
        // changing that key breaks this assertion.
        FileUtils.xorCopyFile(src, once, false);
        assertArrayEquals(new byte[]{(byte) 0xC9, (byte) 0x88, 0x77, 0x00}, read(once));
        // XOR is its own inverse, so copying the copy restores the plain bytes exactly.
        FileUtils.xorCopyFile(once, twice, false);
        assertArrayEquals(plain, read(twice));

        // the other mode flips only the first byte; the stream variant writes the same
        FileUtils.xorCopyFile(src, once, true);
        assertArrayEquals(new byte[]{(byte) 0xC9, 0x00, (byte) 0xFF, (byte) 0x88}, read(once));
        // The stream variant is checked against the file variant's output rather than against
        // literal bytes, so both must keep the same rule.
        FileUtils.xorWriteStream(new FileInputStream(src), twice, true);
        assertArrayEquals(read(once), read(twice));

        // a missing source or a null stream writes nothing
        File none = file("none.bin");
        // Both calls share one target, so the single existence check after them covers each case.
        FileUtils.xorCopyFile(file("missing.bin"), none, false);
        FileUtils.xorWriteStream(null, none, false);
        assertFalse(none.exists());
    }

    @Test
    public void formatSizeStepsUnitsAt1024() {
        // Zero and negative sizes give the unspaced "0B", while values below 1024 keep a space
        // before "B" and no decimal.
        assertEquals("0B", FileUtils.formatSize(0));
        assertEquals("0B", FileUtils.formatSize(-1));
        assertEquals("1023 B", FileUtils.formatSize(1023));
        // Each step of 1024 moves one unit up and shows one decimal; 1048576 = 1024 * 1024 gives
        // "1.0 MB".
        assertEquals("1.0 KB", FileUtils.formatSize(1024));
        assertEquals("1.0 MB", FileUtils.formatSize(1024 * 1024));
        assertEquals("1.0 GB", FileUtils.formatSize(1024L * 1024 * 1024));
    }

    @Test
    public void closeableStackClosesNewestFirstAndRethrowsTheOldestFailure() {
        List<String> closed = new ArrayList<>();
        CloseableStack stack = CloseableStack.create();
        // Two closers fail with runtime exceptions and the last with an IOException, so the stack
        // must handle both kinds.
        stack.register(closer(closed, "a", new IllegalStateException("a")));
        stack.register(closer(closed, "b", new IllegalStateException("b")));
        stack.register(closer(closed, "c", new IOException("c")));
        try {
            // Closing runs c, then b, then a; the rethrown RuntimeException has a's failure as its
            // cause even though c failed first.
            stack.closeAll();
            fail("a failing close must be rethrown");
        } catch (RuntimeException e) {
            assertEquals("a", e.getCause().getMessage());
        }
        assertEquals(Arrays.asList("c", "b", "a"), closed);
        // A second closeAll closes nothing more, so the first call empties the stack even though
        // it threw; the count stays at three.
        stack.closeAll();
        assertEquals(3, closed.size());

        CloseableStack full = CloseableStack.create();
        // Ten registrations fit; the eleventh must raise an AssertionError, which makes the
        // capacity exactly ten.
        for (int i = 0; i < 10; i++) {
            full.register(closer(closed, "x", null));
        }
        try {
            full.register(closer(closed, "eleventh", null));
            fail("only ten fit");
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void ioFileUtilsCopyTruncatesAppendAddsAndEveryLineEnds() throws Exception {
        String sep = System.lineSeparator();
        File from = file("from.txt"), to = file("to.txt");
        // Non-ASCII text given as escapes and written as UTF-8, so multi-byte characters must
        // survive the copy and the read-back.
        Io.writeTextWithCharset(from, "\u7b2c\u4e00\n\u4e8c", "UTF-8");
        // The old content is longer than the copy, so a leftover tail would show if copyFile did
        // not truncate.
        Io.writeText(to, "a much longer old content");
        Io.copyFile(from, to);
        // The appended piece joins the last line, because the copied text ends without a line
        // break.
        Io.appendText(to, "\u4e09\n", "UTF-8");
        // Reading ends every line, including the last, with the platform separator.
        assertEquals("\u7b2c\u4e00" + sep + "\u4e8c\u4e09" + sep, Io.readTextWithCharset(to, "UTF-8"));
        Io.writeText(to, "a\nb");
        // Written "a\nb" reads back as "a" + sep + "b" + sep, so the missing final newline is
        // added.
        assertEquals("a" + sep + "b" + sep, Io.readText(to));

        List<String> lines = new ArrayList<>();
        try {
            // The callback throws on the first line; the exception comes out unwrapped and no
            // later line is read.
            Io.readLines(to, "UTF-8", line -> {
                lines.add(line);
                throw new IllegalStateException("stop");
            });
            fail("the callback's exception stops reading");
        } catch (IllegalStateException expected) {
        }
        assertEquals(Collections.singletonList("a"), lines);

        // copyStream closes both streams only when asked to
        FileOutputStream out = new FileOutputStream(file("copy.txt"));
        // With false the stream stays open, so writing '!' afterwards succeeds; with true it is
        // closed, so the next write throws.
        Io.copyStream(new FileInputStream(from), out, false);
        out.write('!');
        Io.copyStream(new FileInputStream(from), out, true);
        try {
            out.write('!');
            fail("closed after the copy");
        } catch (IOException expected) {
        }
        // The expected file is the source bytes, then the one '!', then the source bytes again.
        byte[] text = read(from);
        byte[] both = new byte[text.length * 2 + 1];
        System.arraycopy(text, 0, both, 0, text.length);
        both[text.length] = '!';
        System.arraycopy(text, 0, both, text.length + 1, text.length);
        assertArrayEquals(both, read(file("copy.txt")));
    }

    @Test
    public void storageFilesRoundTripBase64AndFailQuietly() throws Exception {
        byte[] bytes = new byte[300];
        // 300 bytes cycle through every byte value, because the cast wraps past 127, so the round
        // trip covers non-text data.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File src = write("src.bin", bytes), copy = file("copy.bin");
        String base64 = FileUtils.readFileAsBase64(src.getPath());
        assertTrue(FileUtils.saveBase64ToFile(base64, copy.getPath()));
        assertArrayEquals(bytes, read(copy));
        // A missing file and a null path give null rather than an exception.
        assertNull(FileUtils.readFileAsBase64(file("missing.bin").getPath()));
        assertNull(FileUtils.readFileAsBase64(null));
        // A missing parent directory makes saving return false, so saveBase64ToFile does not
        // create parents.
        assertFalse(FileUtils.saveBase64ToFile(base64, file("no/such/dir.bin").getPath()));

        // ensureDirectory refuses null, an empty path and an existing regular file, and creates
        // nested missing directories.
        assertFalse(FileUtils.ensureDirectory(null));
        assertFalse(FileUtils.ensureDirectoryPath(""));
        assertFalse(FileUtils.ensureDirectory(src));
        assertTrue(FileUtils.ensureDirectory(file("a/b")) && file("a/b").isDirectory());
        // A zero-length file does not count as non-empty.
        assertFalse(FileUtils.isNonEmptyFile(write("empty.bin", new byte[0])));

        // the download folder: a stream is saved whole and left open; an icon already there is kept
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        // The file is written under UpdateUtils.downloadDir by the given name.
        FileUtils.saveStream(in, "stream.bin");
        assertArrayEquals(bytes, read(new File(UpdateUtils.downloadDir, "stream.bin")));
        File icon = new File(UpdateUtils.downloadDir, "Own.png");
        // These bytes are not a PNG, so reading them back unchanged shows the bitmap was never
        // encoded over the existing file.
        Files.write(icon.toPath(), bytes);
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        assertEquals(Uri.fromFile(icon), FileUtils.saveBitmapToCache(bitmap, "Own.png"));
        assertFalse(bitmap.isRecycled());
        assertArrayEquals(bytes, read(icon));
        // A null bitmap gives a null Uri.
        assertNull(FileUtils.saveBitmapToCache(null, "None.png"));
    }

    @Test
    public void cryptoRoundTripsOnlyWithTheSameKey() throws Exception {
        // The AES key is 16 characters and the DES key 24; the wrong keys below keep those
        // lengths, so decryption fails on the key and not on its length.
        String text = "hidden: notes, maps", aesKey = "0123456789abcdef", desKey = "0123456789abcdefghijklmn";
        String aes = CryptoUtils.aesEncrypt(text, aesKey);
        assertNotEquals(text, aes);
        assertEquals(text, CryptoUtils.aesDecrypt(aes, aesKey));
        // orNull turns an exception into null, so the wrong-key check passes whether decryption
        // throws or yields other text.
        assertNotEquals(text, orNull(() -> CryptoUtils.aesDecrypt(aes, "fedcba9876543210")));
        String des = CryptoUtils.desEncrypt(text, desKey);
        assertNotEquals(text, des);
        assertEquals(text, CryptoUtils.desDecrypt(des, desKey));
        assertNotEquals(text, orNull(() -> CryptoUtils.desDecrypt(des, "nmlkjihgfedcba9876543210")));

        // Empty input and empty keys do not throw: AES returns null, while DES returns an empty
        // string.
        assertNull(CryptoUtils.aesEncrypt("", aesKey));
        assertNull(CryptoUtils.aesDecrypt(aes, ""));
        assertEquals("", CryptoUtils.desEncrypt(text, ""));
        assertEquals("", CryptoUtils.desDecrypt("", desKey));
    }

    @Test
    public void launchPasswordIsKeptAsLowercaseSha1Hex() {
        // The stored value is a 40-digit lowercase hex SHA-1 digest of the PIN, not the PIN
        // itself.
        AppLaunchHelper.savePassword(app, "2468");
        assertEquals("0770cc1488b0fdd6c94835dbe7e61e697d89bfad", AppLaunchHelper.getPassword(app));
        assertEquals("f34e0e3ee03740be9f20c0d668093799", CryptoUtils.md5("hidemaster"));
        // A null input to sha1 and an empty input to md5 both give an empty string instead of a
        // digest.
        assertEquals("", CryptoUtils.sha1(null));
        assertEquals("", CryptoUtils.md5(""));
    }

    @Test
    public void deviceIdsComeFromSimSlotsAndWifiAndStayTheSame() {
        // Only SIM slot 0 gets an IMEI, so slot 1 must come back empty or null.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "356938035643809");
        assertEquals("356938035643809", DeviceIdUtil.getImei(app, 0));
        assertTrue(TextUtils.isEmpty(DeviceIdUtil.getImei(app, 1)));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Asked twice with the same Wi-Fi info, getDeviceId gives the MAC both times.
        assertEquals("0a:1b:2c:3d:4e:5f", DeviceIdUtil.getDeviceId(app));
        assertEquals("0a:1b:2c:3d:4e:5f", DeviceIdUtil.getDeviceId(app));
        // the placeholder of newer systems is no device's own id
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Only the inequality is asserted; the fallback id itself is not pinned down.
        assertNotEquals("02:00:00:00:00:00", DeviceIdUtil.getDeviceId(app));
        // The Android id is the same on repeated calls.
        assertEquals(DeviceIdUtil.getAndroidDeviceId(app), DeviceIdUtil.getAndroidDeviceId(app));
    }

    @Test
    public void samplerReadsAFreshEventEachTimeAndRecoversFromARefusedRegistration() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The singleton is cleared, so getInstance builds a fresh sampler against this test's
        // sensor manager.
        AccelerometerSampler.instance = null;
        AccelerometerSampler sampler = AccelerometerSampler.getInstance(app);
        // Each axis is rounded to one decimal and joined with comma and space: 1.26 becomes 1.3
        // and 9.81 becomes 9.8.
        assertEquals("1.3, 9.8, -3.5", readWithEvent(sampler, sensors, accelerometer, 1.26f, 9.81f, -3.5f));
        // The listener is removed after one reading, so each read registers anew.
        assertFalse(sensors.hasListener(sampler));
        try {
            // refused: no event comes, and after the wait the last values are given again
            sensors.setForceListenersToFail(true);
            assertEquals("1.3, 9.8, -3.5", sampler.readFormattedValues());
        } finally {
            // Reset in finally, so the forced failure cannot leak into the next read or into later
            // tests.
            sensors.setForceListenersToFail(false);
        }
        // After the refusal the sampler registers again and reports the new event, so the failure
        // left no stuck state.
        assertEquals("0.5, 9.7, 0.0", readWithEvent(sampler, sensors, accelerometer, 0.5f, 9.7f, 0f));
        assertFalse(sensors.hasListener(sampler));
    }

    @Test
    public void asyncTasksWorkOffTheMainThreadAndDeliverOnIt() {
        // Synchronized because callbacks add entries from both the background thread and the main
        // thread.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        // The owner's text is "owner", so the weak task's transform yields "owner!".
        StringBuilder owner = new StringBuilder("owner");
        AsyncTasks.createTask(new AsyncTasks.ResultCallback<Integer>() {
            public Integer run() { seen.add("run " + where()); return 6 * 7; }
            public void onResult(Integer result) { seen.add("result " + result + " " + where()); }
        }).execute();
        AsyncTasks.createVoidTask(new AsyncTasks.VoidCallback() {
            public void run() { seen.add("void " + where()); }
            public void onComplete() { seen.add("complete " + where()); }
        }).execute();
        AsyncTasks.createWeakTask(owner, new AsyncTasks.WeakTransformCallback<StringBuilder, String>() {
            public String transform(StringBuilder o) { seen.add("transform " + where()); return o + "!"; }
            public void consume(StringBuilder o, String result) { seen.add("consume " + result + " " + where()); }
        }).execute();
        // Six entries, two per task: one from its work method and one from its delivery method.
        waitFor(() -> seen.size() == 6);
        // Sorted because the three tasks run concurrently; work methods must report background and
        // delivery methods main.
        assertEquals(Arrays.asList("complete main", "consume owner! main", "result 42 main",
                "run background", "transform background", "void background"), sorted(seen));
    }

    @Test
    public void activityStackFinishesEveryTransitionScreenAndKeepsTheOthers() throws Exception {
        // Notes is installed and imported, while Maps is neither, so one transition screen targets
        // a known app and the other a missing one.
        installPhoneApp("com.example.notes", "Notes", false);
        importIntoEngine("com.example.notes");
        MainActivity main = open(MainActivity.class);
        ActivityController<AboutUI> about = Robolectric.buildActivity(AboutUI.class).setup();
        UserSession.setVip(true);
        // The screen for the imported app is still alive right after opening.
        TransitionUI opened = open(transition("Notes", "com.example.notes"));
        assertFalse(opened.isFinishing());
        TransitionUI missing = open(transition("Maps", "com.example.maps"));
        UserSession.setVip(false);
        // Both transition screens end up finishing, while main and about are left running.
        assertTrue(opened.isFinishing() && missing.isFinishing());
        assertFalse(main.isFinishing() || about.get().isFinishing());
        // The stack then holds only main and about, in opening order, with no transition screen in
        // it.
        assertEquals(Arrays.asList(main, about.get()), ActivityStack.getInstance().activities);

        // Destroying an activity removes it from the stack.
        about.pause().stop().destroy();
        assertEquals(Collections.singletonList(main), ActivityStack.getInstance().activities);
        // finishAllExcept spares instances of the given class.
        ActivityStack.getInstance().finishAllExcept(MainActivity.class);
        assertFalse(main.isFinishing());
        // finishAll finishes main and leaves the list empty.
        ActivityStack.getInstance().finishAll();
        assertTrue(main.isFinishing());
        assertTrue(ActivityStack.getInstance().activities.isEmpty());
    }

    @Test
    public void pickerListFollowsSearchChangesAndClickPicksFromShownRows() {
        installPhoneApp("com.example.mail", "Mail", false);
        installPhoneApp("com.example.album", "Album", false);
        // The work service is bound before opening, because the click's result is read back from
        // the activity's work service.
        AppStart.bindWorkService();
        AppPickActivity pick = open(AppPickActivity.class);
        RecyclerView list = pick.findViewById(R.id.rv_app_list);
        // The list fills asynchronously, so the test waits until both installed apps are shown.
        waitFor(() -> rows(list).size() == 2);
        EditText search = pick.findViewById(R.id.et_search_app);
        // A filter that matches nothing empties the list; clearing it brings both rows back.
        search.setText("zz");
        assertEquals(0, rows(list).size());
        search.setText("");
        List<String> shown = rows(list);
        // The test sorts the names because it does not assert their display order.
        assertEquals(Arrays.asList("Album", "Mail"), sorted(shown));
        // The row is found by its shown index, so the click picks from the displayed rows and not
        // from install order.
        list.getChildAt(shown.indexOf("Mail")).performClick();
        assertEquals("com.example.mail", pick.getWorkService().getCurrentApp().getPackageName());

        BaseRecyclerAdapter adapter = pick.adapter;
        // setNewData(null) is accepted and leaves zero items.
        adapter.setNewData(null);
        assertEquals(0, adapter.getItemCount());
    }

    // --- helpers ---

    /** app.io.util.FileUtils, which the field app hides in expressions. */
    private static final class Io extends app.io.util.FileUtils {
    }

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private File write(String name, byte[] bytes) throws IOException {
        File f = file(name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    /**
     * Builds a Closeable that records its name, then throws the given failure: an IOException as
     * it is, any other non-null failure cast to RuntimeException, and nothing for null.
     */
    private static Closeable closer(List<String> closed, String name, Exception failure) {
        return () -> {
            closed.add(name);
            if (failure instanceof IOException) {
                throw (IOException) failure;
            } else if (failure != null) {
                throw (RuntimeException) failure;
            }
        };
    }

    /**
     * Any exception from the call becomes null, so callers can compare the result without a try
     * block.
     */
    private static String orNull(Callable<String> call) {
        try {
            return call.call();
        } catch (Exception e) {
            return null;
        }
    }

    private static String where() {
        // Tells the main thread from the rest by asking the main looper whether the current thread
        // is its own.
        return Looper.getMainLooper().isCurrentThread() ? "main" : "background";
    }

    private static List<String> sorted(List<String> items) {
        // The names are sorted in a copy by natural order, so the caller's list stays as it was.
        List<String> copy = new ArrayList<>(items);
        copy.sort(null);
        return copy;
    }

    /** Reads on another thread, as a caller would, and delivers one event once the listener is attached. */
    private static String readWithEvent(AccelerometerSampler sampler, ShadowSensorManager sensors, Sensor sensor,
                                        float... values) throws Exception {
        // readFormattedValues blocks until an event or its wait ends, so it runs on its own thread
        // while the test feeds it.
        FutureTask<String> read = new FutureTask<>(sampler::readFormattedValues);
        new Thread(read).start();
        // The event must go out only after the listener is attached, since it is delivered only to
        // current listeners.
        waitFor(() -> sensors.hasListener(sampler));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        // The bounded wait makes a missed event fail the test instead of hanging it.
        return read.get(5, TimeUnit.SECONDS);
    }

    private Intent transition(String name, String pkg) {
        return new Intent(app, TransitionUI.class)
                .putExtra(TransitionUI.EXTRA_APP_NAME, name)
                .putExtra(TransitionUI.EXTRA_PACKAGE_NAME, pkg);
    }

    private static List<String> rows(RecyclerView list) {
        // The main looper is idled first so pending adapter updates are laid out; only attached
        // child views are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }
}
