/*
 * Counts steps from two Android sensors at once. Step-detector events raise a session count that
 * clearCount resets, while the step counter's latest cumulative reading is kept as is. start and
 * stop register and unregister both sensors together, and do nothing when either sensor is
 * missing. getResult reports which sensors exist and both counts in one string; the listening flag
 * is only stored for callers.
 */
package com.netease.xyq;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class XyqListener implements SensorEventListener {
    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mStepCount;
    private final Sensor mStepDetector;
    private boolean mIsListening;
    private int mCount;
    private int mAllCount;

    public XyqListener(Context context){
        mContext = context;
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        mStepCount = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mStepDetector = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        mCount = 0;
        mAllCount = 0;
        mIsListening = false;
    }

    public void setIsListening(boolean flag){
        mIsListening = flag;
    }

    public boolean getIsListening(){
        return mIsListening;
    }

    public void clearCount(){
        mCount = 0;
    }

    public void start()
    {
        if(mStepCount==null || mStepDetector==null) return;
        mSensorManager.registerListener(this,mStepDetector,SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(this,mStepCount,SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stop()
    {
        if(mStepCount==null || mStepDetector==null) return;
        mSensorManager.unregisterListener(this,mStepDetector);
        mSensorManager.unregisterListener(this,mStepCount);
    }

    public String getResult()
    {
        String rest = "";
        if(mStepCount==null) rest += "no_count_";
        else rest += "count_";
        if(mStepDetector==null) rest += "no_detector";
        else rest += "detector";
        // For example, with both sensors present, 12 detected steps and a counter reading of 3456
        // give "count_detector|12_3456".
        return rest + "|"+mCount+"_" + mAllCount;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(sensorEvent.sensor.getType()==Sensor.TYPE_STEP_COUNTER){
            // The counter reports a running total as a float, cast here to int.
            mAllCount = (int)sensorEvent.values[0];
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Each detector event whose value is 1 counts as one step.
            if ((int)sensorEvent.values[0] == 1) {
                mCount++;

            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
