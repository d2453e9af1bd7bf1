/*
 * Reads the accelerometer on demand. Each readFormattedValues call registers a shared listener,
 * waits briefly for an event, and returns the three axis values as one-decimal text. One
 * process-wide instance is shared, and a registration count keeps the listener on the sensor only
 * while a read is in progress. The hasValues flag marks that an event has arrived since the last
 * read.
 */
package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;

public final class AccelerometerSampler implements SensorEventListener {

    public static volatile AccelerometerSampler instance;
    public SensorManager sensorManager = null;
    public float[] values = null;
    public int hasValues = 0;
    public DecimalFormat formatter;
    /**
     * Counts the reads in progress. The listener is registered when the count goes from 0 to 1 and
     * removed when it goes from 1 to 0.
     */
    public int registrationCount;

    public AccelerometerSampler(Context context) {
        // Get an instance of the SensorManager
        this.values = new float[3];
        this.formatter = new DecimalFormat("0.0");
        // Keeps the application context, so the shared instance holds no activity.
        context = context.getApplicationContext();

        if (context != null)
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static AccelerometerSampler getInstance(Context context) {
        if (instance == null)
            synchronized (AccelerometerSampler.class) {
                if (instance == null)
                    instance = new AccelerometerSampler(context);
            }
        return instance;
    }

    private synchronized void register() {
        try {
            if (sensorManager != null) {
                if (registrationCount == 0) {
                    // Register our listener
                    Sensor sensor = sensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);


                    if (!sensorManager.registerListener(this, sensor,
                            SensorManager.SENSOR_DELAY_NORMAL)) {
                        // A refused registration leaves the count at zero; the later
                        // unregister leaves it there.
                        return;
                    }
                }
                ++registrationCount;
            }
        } catch (Exception exception) {
            // An exception leaves the count unchanged.
            return;
        }
    }

    private synchronized void unregister() {
        try {
            if (this.sensorManager != null && this.registrationCount > 0 && --this.registrationCount == 0)
                this.sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readFormattedValues() {
        register();

        String formatted;
        try {
            // Poll for up to ten intervals until a sensor event has arrived
            synchronized (this) {
                int i = 0;

                // onSensorChanged sets the flag without calling notify. Each wait therefore ends
                // on its 100 ms timeout before the flag is rechecked, giving about one second at
                // most.
                while (hasValues == 0 && i < 10) {
                    ++i;
                    wait(100L);
                }
            }
        } catch (InterruptedException interrupted) {
            // the caller's interrupt is kept for it to see
            Thread.currentThread().interrupt();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Runs even after a timeout, using the last stored values, or 0.0, 0.0, 0.0 if no
            // event ever arrived. In a locale with a dot separator, 9.81 prints as 9.8.
            formatted = formatter.format(values[0]) + ", " + formatter.format(values[1])
                    + ", " + formatter.format(values[2]);
            unregister();
            // Cleared so the next call waits for an event newer than this read.
            hasValues = 0;
        }

        return formatted;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // Copies the event's array, which the framework reuses for later events.
        values = event.values.clone();
        hasValues = 1;
    }

}
