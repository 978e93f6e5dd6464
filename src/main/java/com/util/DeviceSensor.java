/*
 * Owns an accelerometer listener whose registration update() derives from three conditions: the
 * game has enabled it, the activity is resumed, and the device has an accelerometer. Each reading
 * overwrites the stored x and y values that the getters return.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer for the game. Readings are taken only while the game has the sensor enabled and
 * the activity is resumed; the last reading stays readable when they stop.
 */
public class DeviceSensor implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private boolean enabled;
    /**
     * Starts true, so enabling before the first onPause registers at once.
     */
    private boolean resumed = true;
    private boolean listening;
    private float rotationX;
    private float rotationY;

    public DeviceSensor(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean isSensorAvailable() {
        return accelerometer != null;
    }

    public void setSensorEnabled(boolean enable) {
        enabled = enable;
        update();
    }

    public void onPause() {
        resumed = false;
        update();
    }

    public void onResume() {
        resumed = true;
        update();
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    private void update() {
        boolean listen = enabled && resumed && accelerometer != null;
        // Registers or unregisters only on a change, so repeated calls with the same state do
        // nothing. With no accelerometer, listen stays false and sensorManager is never used.
        if (listen && !listening) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else if (!listen && listening) {
            sensorManager.unregisterListener(this);
        }
        listening = listen;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] and values[1] are the accelerometer's x and y axes, in m/s².
        rotationX = event.values[0];
        rotationY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
