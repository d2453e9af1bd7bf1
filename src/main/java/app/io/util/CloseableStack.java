/*
 * Collects up to ten Closeables in registration order and closes them in reverse, so a wrapper
 * registered after its stream is closed first. IOExceptions from close are swallowed; a
 * RuntimeException is held until every slot has been tried, then rethrown wrapped.
 */
package app.io.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseableStack {
    public Closeable[] closeables = new Closeable[10];
    public int count = 0;

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static CloseableStack create() {
        return new CloseableStack();
    }

    /**
     * When several closes throw, the exception from the lowest index is kept, since the loop runs
     * downward and overwrites it each time.
     */
    public void closeAll() throws RuntimeException {
        Closeable closeable;
        int closeableCount = count;
        RuntimeException innerException = null;
        for (int i = closeableCount - 1; i >= 0; i--) {
            closeable = closeables[i];
            try {
                closeQuietly(closeable);
            } catch (RuntimeException e) {
                innerException = e;
            }
            closeables[i] = null;
        }
        if (innerException != null) {
            throw new RuntimeException(innerException);
        }
    }

    /**
     * An eleventh registration throws AssertionError. closeAll does not reset count, so one stack
     * serves a single try/finally.
     */
    public <T extends Closeable> T register(T closeable) {
        if (count >= closeables.length) {
            throw new AssertionError("so many closeable, max 10.");
        }
        this.count = count + 1;
        this.closeables[count - 1] = closeable;
        return closeable;
    }
}
