/*
 * Builds AsyncTask objects that run a callback's work method on a background thread and pass its
 * outcome to a second callback method on the main thread. Each factory returns an unstarted task,
 * so the caller must call execute on it. The two weak variants hold the target in a WeakReference,
 * so a pending task does not keep that object alive. If the target has been collected, they skip
 * the work and delivery steps.
 */
package app.async;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AsyncTasks {
    public static final String TAG = AsyncTasks.class.getSimpleName();

    /**
     * run is called in doInBackground, and onComplete is called in onPostExecute only after run
     * has returned.
     */
    public interface VoidCallback {
        void run();
        void onComplete();
    }

    /**
     * Both methods receive the target only while it is still reachable, so either call may be
     * skipped if the target was collected.
     */
    public interface WeakVoidCallback<W> {
        void doWork(W target);
        void onDone(W target);
    }

    /**
     * The value returned by run on the worker thread is the one that onResult receives on the main
     * thread.
     */
    public interface ResultCallback<T> {
        T run();
        void onResult(T result);
    }

    public interface WeakTransformCallback<W, T> {
        T transform(W target);
        void consume(W target, T result);
    }

    public static <T> AsyncTask<Void, Void, T>
    createTask(final ResultCallback<T> callback) {
        return new AsyncTask<Void, Void, T>() {
            @Override
            public T doInBackground(Void... voids) {
                return callback.run();
            }

            @Override
            public void onPostExecute(T result) {
                callback.onResult(result);
            }
        };
    }

    public static AsyncTask<Void, Void, Void>
    createVoidTask(final VoidCallback callback) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                callback.run();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                callback.onComplete();
            }
        };
    }

    /**
     * A cleared WeakReference never becomes non-null again, so consume is reached only after
     * transform ran. A null result there can only come from transform itself.
     */
    public static <W, T> AsyncTask<Void, Void, T>
    createWeakTask(W object, final WeakTransformCallback<W, T> callback) {
        final WeakReference<W> ref = new WeakReference<>(object);
        return new AsyncTask<Void, Void, T>() {
            @Override
            public T doInBackground(Void... voids) {
                W target = ref.get();
                if (target != null) {
                    return callback.transform(target);
                }
                return null;
            }

            @Override
            public void onPostExecute(T result) {
                // The target is read again because it may be collected while the background work
                // runs; if it is, the result is dropped.
                W target = ref.get();
                if (target != null) {
                    callback.consume(target, result);
                }
            }
        };
    }

    public static <W> AsyncTask<Void, Void, Void>
    createWeakVoidTask(W object, final WeakVoidCallback<W> callback) {
        final WeakReference<W> ref = new WeakReference<>(object);
        return new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                W target = ref.get();
                if (target != null) {
                    callback.doWork(target);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // This is a second lookup for the same reason as in createWeakTask: onDone is
                // skipped if the target was collected during doWork.
                W target = ref.get();
                if (target != null) {
                    callback.onDone(target);
                }
            }
        };
    }
}
