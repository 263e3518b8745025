/*
 * Listens to the default accelerometer for as long as the service lives and sends the local close
 * broadcast on every reading whose z axis is below -8. The screens holding a receiver for
 * LOCAL_BROADCAST_MANAGER_INTENT then finish. Without an accelerometer nothing is registered and
 * the service stays idle.
 */
package jay.mataji.calendar.files.services;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Closes the open vault screens when the phone is laid face down: gravity then pulls along the
 * screen's back, so the accelerometer's z value nears -9.8.
 */
public class AccelerometerSensorService extends Service implements SensorEventListener {

    private SensorManager sensorManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Flat and face down, z is about -9.8; -8 still passes at a tilt of up to about 35 degrees
        // from flat, since cos 35° × 9.8 ≈ 8. Each reading in that pose sends again, at
        // SENSOR_DELAY_NORMAL's rate.
        if (event.values[2] < -8) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOCAL_BROADCAST_MANAGER_INTENT"));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        // Without this the listener would keep getting readings, and keep broadcasting, after the
        // service ends.
        if (sensorManager != null) sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
