/*
 * Holds a set of registered tag names, plus helpers that build a log line from a message, the
 * thread name and a caller location taken from the current stack. formatMessage calls
 * buildCallerTrace. That method uses findCallerIndex to find the first frame past those of Logger
 * and its nested classes, then formats frames at a fixed offset from it.
 */
package app.ads;

import java.util.HashSet;
import java.util.Set;

public class Logger {
    public static final String TAG_PREFIX
            = "";

    public static final boolean ENABLE_DEBUG = true;

    public static final boolean ENABLE_RELEASE = false;

    public static final int LEVEL_INFO = 1;

    public static final int LEVEL_DEBUG = 1;

    public static final int LEVEL_ERROR = 4;

    /**
     * Static and shared. registerTag adds a class's simple name, and duplicates are ignored as in
     * any Set.
     */
    public static Set<String> TAGS = new HashSet<>();

    public static void registerTag(Class<?> tag) {
        TAGS.add(tag.getSimpleName());
    }

    public static void verbose(String tag, String format, Object... args) {
    }

    public static void debug(String tag, String format, Object... args) {
    }

    public static void info(String tag, String format, Object... args) {
    }

    public static void warn(String tag, String format, Object... args) {
    }

    public static void warnError(String tag, Throwable e, String format, Object... args) {
    }

    public static void error(String tag, Throwable e, String format, Object... args) {
    }

    public static void debugError(String tag, Throwable e,
                                  String format,
                                  Object... args) {
    }

    public static void infoError(String tag, Throwable e, String format, Object... args) {
    }

    public static void verboseError(String tag, Throwable e, String format, Object... args) {
    }

    public static void logThrowable(String tag, Throwable e) {
    }

    public static void checkTag(String tag,
                                String format,
                                Object... args) {
        TAGS.contains(tag);
    }

    public static String formatMessage(String msg) {
        String caller = buildCallerTrace();

        return new StringBuilder()
                .append(msg)
                .append(" [")
                .append(getThreadName())
                .append(']')
                .append(caller)
                .toString();
    }

    public static int findCallerIndex(StackTraceElement[] elements) {
        // Starts at 1, skipping the first stack element. Splitting on $ makes nested and anonymous
        // classes such as Logger$1 count as Logger. Returns -1 when every remaining frame belongs
        // to Logger.
        int i = 1;
        while (i < elements.length) {
            String className = elements[i].getClassName();
            String[] nameParts = className.split("\\$");
            if (nameParts[0].equals(Logger.class.getName())) {
                i++;
                continue;
            }
            break;
        }
        if (i >= elements.length)
            i = -1;
        return i;
    }

    public static String buildCallerTrace() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        int i = findCallerIndex(elements);

        // Both bounds are offset by 4 from the found frame and clamped to the array, so the loop
        // normally formats one frame. With i at 3, first is 7 and end is 8, giving elements[7];
        // with i at -1, they are 3 and 4.
        int first = i + 4;
        if (first >= elements.length) {
            first = elements.length - 1;
        }

        int end = i + 1 + 4;
        if (end > elements.length) {
            end = elements.length;
        }
        StringBuilder caller = new StringBuilder();
        StringBuilder space = new StringBuilder();
        // Frames are emitted from end - 1 down to first, each on its own line with two more spaces
        // of indent than the one before.
        for (i = end - 1; i >= first; --i) {
            String line = formatLocation(elements[i]);
            caller.append(space)
                    .append(line)
                    .append('\n');
            space.append("  ");
        }
        return caller.toString();
    }

    public static String formatLocation(StackTraceElement e) {
        // Produces text such as (Foo.java:42) from the frame's file name and line number.
        return new StringBuilder()
                .append("(")
                .append(e.getFileName())
                .append(':')
                .append(e.getLineNumber())
                .append(')')
                .toString();
    }

    public static String formatTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static String getThreadName() {
        return Thread.currentThread().getName();
    }
}
