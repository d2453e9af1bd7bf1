package app.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds executors whose threads carry a readable name ("name-1", "name-2", ...), so they can be
 * told apart in traces.
 */
public class TaskExecutorFactory {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public String name = "task";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * A cached pool: threads are made on demand and end after a minute idle. They are daemon
         * threads, so pending work never keeps the process alive.
         */
        public ExecutorService build() {
            final String prefix = name;
            final AtomicInteger count = new AtomicInteger();
            return Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }
}
