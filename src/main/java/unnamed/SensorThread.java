/*
 * A HandlerThread that, once started, subscribes the tracker's single listener to every type from
 * SensorTracker.getSensorTypes() at the fastest rate.
 */
package unnamed;

import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import net.zenbevio.vr.fxvrsdk.sensor.SensorTracker;

/**
 * The thread that sensor events are delivered on: once its looper is prepared, it registers the
 * tracker's listener for each sensor type.
 */
public class SensorThread extends HandlerThread {
    private final SensorTracker tracker;

    public SensorThread(SensorTracker tracker, String name) {
        super(name);
        this.tracker = tracker;
    }

    @Override
    protected void onLooperPrepared() {
        SensorManager sensorManager = SensorTracker.getSensorManager(tracker);
        // A Handler on this thread's looper makes the SensorManager deliver callbacks here.
        // Registration happens some time after start(), which is why the tests poll for it.
        Handler handler = new Handler(getLooper());
        for (int type : SensorTracker.getSensorTypes()) {
            sensorManager.registerListener(SensorTracker.getListener(tracker),
                    sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_FASTEST, handler);
        }
    }
}
