/*
 * Turns accelerometer readings into shake events. start registers this object with the system
 * sensor service. onSensorChanged then checks at most one sample per UPDATE_INTERVAL ms and
 * compares it with the previous sample. When the scaled rate of change exceeds shakeThreshold, it
 * calls every registered OnShakeListener. stop removes the registration, and listeners can be
 * added or removed in between.
 */
package com.alsavia.app.drawviewerpublic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

import java.util.ArrayList;

public class ShakeDetector implements SensorEventListener {
 
    public interface OnShakeListener {
        public void onShake();
    }
    
    
    Context                       mContext;
    float                         mLastX;
    float                         mLastY;
    float                         mLastZ;
    long                          mLastUpdateTime;
    /**
     * Minimum number of milliseconds between checked samples; events that arrive sooner are
     * dropped without updating the stored reading.
     */
    static final                  int UPDATE_INTERVAL = 100;
    SensorManager                 mSensorManager;
    /**
     * Compared against the scaled rate from onSensorChanged: with samples 100 ms apart, the
     * acceleration vector must change by more than 50 (50 / 100 * 10000 = 5000) to fire.
     */
    public int                    shakeThreshold = 5000;  
    ArrayList<ShakeDetector.OnShakeListener>      mListeners;
    
    public ShakeDetector(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);  
        mListeners = new ArrayList<ShakeDetector.OnShakeListener>();
    }
    
    /**
     * A listener already present by equals is not added again, so it is called once per shake.
     */
    public void registerOnShakeListener(ShakeDetector.OnShakeListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }
    
    public void unregisterOnShakeListener(ShakeDetector.OnShakeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Throws UnsupportedOperationException when there is no sensor service, no default
     * accelerometer, or registration fails; stop undoes a successful registration.
     */
    public void start() {
        if (mSensorManager == null) {
            throw new UnsupportedOperationException();    
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            throw new UnsupportedOperationException();
        }
        boolean success = mSensorManager.registerListener(this, sensor,
            SensorManager.SENSOR_DELAY_GAME);
        if (!success) {
            throw new UnsupportedOperationException();
        }
    }
    
    public void stop() {
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);
    }

    private void notifyListeners() {
        // A copy, so that a listener may unregister itself from inside onShake.
        for (ShakeDetector.OnShakeListener listener : new ArrayList<ShakeDetector.OnShakeListener>(mListeners)) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // On the first event mLastUpdateTime and the stored axes are zero, so diff is the whole
        // clock value and the resulting speed stays tiny.
        long now = System.currentTimeMillis();
        long diff = now - mLastUpdateTime;
        if (diff < UPDATE_INTERVAL) {
            return;
        }
        mLastUpdateTime = now;
      
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float diffX = x - mLastX;
        float diffY = y - mLastY;
        float diffZ = z - mLastZ;

        mLastX = x;
        mLastY = y;
        mLastZ = z;
        
        // Length of the change vector divided by the elapsed milliseconds, times 10000; a change
        // of (30, 40, 0) over 100 ms gives 50 / 100 * 10000 = 5000, which does not exceed the
        // default threshold.
        float speed = FloatMath.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ)
               / diff * 10000;

        if (speed > shakeThreshold) {
            notifyListeners();
        }
    }
}
