/*
 * Wraps two location sources behind one object: the AMap location client, and Android's own
 * LocationManager with a Geocoder. AMap settings passed to setAMapArgs wait in fields. They reach
 * the client only when startAMapLocation copies them into the shared option through
 * resetAMapOption. So initAMapLocation must run before start, stop or reset, and again after
 * destroyAMapLocation. The Android path creates the LocationManager and Geocoder on the first
 * start, registers the caller's listener on a chosen provider, and turns coordinates into
 * pipe-separated text.
 */
package com.netease.xyq;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationWrap {
    //AMap
    private AMapLocationClient locationClient = null;
    /**
     * Pending AMap settings. Their defaults match getAMapDefaultOption except mAccuracy, whose 1
     * maps to Battery_Saving, so the first start replaces the initial Hight_Accuracy unless
     * setAMapArgs changed it.
     */
    private AMapLocationClientOption locationOption = null;
    private boolean mNeedAddress = true;
    private boolean mGpsFirst = false;
    private boolean mEnableCache = true;
    private boolean mOnceLocation = false;
    private boolean mSensorEnable = false;
    private long mInterval = 2000;
    private long mHttpTimeOut = 30000;
    private int mAccuracy = 1;
    //native
    private Geocoder mGeocoder;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private String mLocationProvider;
    LocationWrap(){
    }

    //设置
    public void setAMapArgs(boolean needAddress,boolean gpsFirst,boolean enableCache,
                            boolean onceLocation,boolean sensorEnable,long interval,long httpTimeOut,int accuracy){
        // Only stores the values; nothing reaches the client until the next startAMapLocation.
        mNeedAddress = needAddress;
        mGpsFirst = gpsFirst;
        mEnableCache = enableCache;
        mOnceLocation = onceLocation;
        mSensorEnable = sensorEnable;
        mInterval = interval;
        mHttpTimeOut = httpTimeOut;
        mAccuracy = accuracy;
    }
    public void resetAMapOption(){
        // Needs initAMapLocation to have run, since locationOption is null before it and after
        // destroyAMapLocation.
        locationOption.setNeedAddress(mNeedAddress);
        locationOption.setGpsFirst(mGpsFirst);
        locationOption.setLocationCacheEnable(mEnableCache);
        locationOption.setOnceLocation(mOnceLocation);
        locationOption.setSensorEnable(mSensorEnable);
        locationOption.setInterval(mInterval);
        locationOption.setHttpTimeOut(mHttpTimeOut);
        // Maps 0 to Hight_Accuracy, 1 to Battery_Saving and 2 to Device_Sensors; any other value
        // falls back to Hight_Accuracy.
        switch (mAccuracy){
            case 0:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
            case 1:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            case 2:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
            default:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
        }
    }
    private AMapLocationClientOption getAMapDefaultOption(){
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);//设置是否优先返回GPS定位结果
        option.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        option.setInterval(2000);//可选，设置定位间隔
        option.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        option.setOnceLocation(false);//可选，设置是否单次定位
        option.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        option.setSensorEnable(false);//可选，设置是否使用传感器
        option.setWifiScan(true); //可选，设置是否开启wifi扫描
        option.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        return option;
    }
    //高德地图定位初始化
    public void initAMapLocation(Context context,String key,AMapLocationListener listener){
        AMapLocationClient.setApiKey(key);
        locationClient = new AMapLocationClient(context);
        locationOption = getAMapDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(listener);
    }
      //开始高德地图定位
    public void startAMapLocation(){
        // The options are applied again on every start, so values given to setAMapArgs since the
        // last start take effect.
        resetAMapOption();
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
    //结束高德地图定位
    public void stopAMapLocation(){
        locationClient.stopLocation();
    }
    //销毁高德地图定位 程序结束的时候调用
    public void destroyAMapLocation(){
        // The null check lets destroy run twice; afterwards start and stop need initAMapLocation
        // again.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
    //手机定位开始 定位提供者(为空时自动选择) Context 监听
    public void startAndroidLocation(String accuracy,Context context,LocationListener locationListener){
        // Created once from the first context passed in; later contexts are ignored here.
        if(mLocationManager==null){
            mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            mGeocoder = new Geocoder(context, Locale.getDefault());
        }
        // Only enabled providers are returned; they are used for the automatic choice below.
        List<String> providers = mLocationManager.getProviders(true);
        // A non-empty argument is used directly as the provider name, without checking it against
        // the enabled list. Otherwise GPS is preferred over network, and with neither enabled the
        // method returns without registering. The argument must not be null.
        if(accuracy.length()!=0) {
            mLocationProvider = accuracy;
        } else if(providers.contains(LocationManager.GPS_PROVIDER)) {
            mLocationProvider = LocationManager.GPS_PROVIDER;
        } else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
            mLocationProvider = LocationManager.NETWORK_PROVIDER;
        }else{
            return;
        }

        mLocationListener = locationListener;
        try {
            Log.d("startAndroidlocation",mLocationProvider);
            // A minimum time and distance of zero ask for every update the provider produces; any
            // failure, such as a missing permission or an unknown provider name, is only logged.
            mLocationManager.requestLocationUpdates(mLocationProvider,0,0,mLocationListener);
        }catch (Exception e){
            Log.d("startAndroidlocation","error");
        }
    }
    //手机定位关闭
    public void stopAndroidLocation(){
        // Keeps mLocationListener, so a second stop removes it again; only destroyAndroidLocation
        // clears it.
        if(mLocationManager!=null && mLocationListener!=null){
            mLocationManager.removeUpdates(mLocationListener);
            mLocationProvider = null;
        }
    }
    //手机定位生成回调
    public String getLocationString(Location location){
        // Passes no context, so addresses are added only if a Geocoder already exists from
        // startAndroidLocation or an earlier call with a context.
        return getLocationStringByCoord(null,location.getLatitude(),location.getLongitude());
    }
    public String getLocationStringByCoord(Context context,double latitude, double longitude){
        // For example, 30.5 and 120.25 give "lat:30.500000|lon:120.250000|"; %f uses six decimals
        // and the default locale's number format.
        String str = String.format("lat:%f|lon:%f|", latitude, longitude);
        try{
            if(mGeocoder==null){
                if(context==null)return str;
                mGeocoder = new Geocoder(context, Locale.getDefault());
            }
            // Asks for at most one address; this can block on the network, and an IOException
            // leaves just the coordinates.
            List<Address> addresses = mGeocoder.getFromLocation(latitude,longitude,1);
            if(addresses == null || addresses.isEmpty()) return str;
            Address address = addresses.get(0);
            // getMaxAddressLineIndex returns the largest line index, or -1 when there are none
            int count = address.getMaxAddressLineIndex();
            // Each address line is appended followed by a pipe, so two lines A and B give
            // "lat:...|lon:...|A|B|".
            if(count>=0){
                for(int i=0 ;i<=count;i++){
                    String lc = address.getAddressLine(i);
                    str = str+ lc + "|";
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return str;
    }
    //销毁安卓自身定位系统
    public void destroyAndroidLocation(){
        // Unregisters first and then drops the listener, so a later stop does nothing until the
        // next start.
        stopAndroidLocation();
        mLocationListener = null;
    }
}
