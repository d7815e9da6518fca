/*
 * Stand-in for the Cardboard SDK's head tracker, which no registry serves: it listens to the
 * rotation-vector sensor and gives the 4x4 rotation matrix of the latest reading.
 */
package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public class HeadTracker implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final float[] mHeadView = new float[16];

    public HeadTracker(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(mHeadView, 0);
    }

    public void startTracking() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopTracking() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Writes 16 floats from the offset; an array too short for them makes System.arraycopy throw
     * IndexOutOfBoundsException in this stub, whereas the Cardboard SDK checks the length first
     * and throws IllegalArgumentException.
     */
    public void getLastHeadView(float[] headView, int offset) {
        synchronized (mHeadView) {
            System.arraycopy(mHeadView, 0, headView, offset, 16);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (mHeadView) {
            SensorManager.getRotationMatrixFromVector(mHeadView, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
