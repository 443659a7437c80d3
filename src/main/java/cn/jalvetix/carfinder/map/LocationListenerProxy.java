/*
 * Forwards location updates from the AMap LocationManagerProxy to one caller's LocationListener,
 * choosing providers by whether GPS is on. The constructor records the best enabled fine-accuracy
 * provider. startListening stores the caller's listener and registers this object for updates.
 * Each callback then relays to that listener until stopListening clears it and unregisters.
 */
package cn.jalvetix.carfinder.map;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cn.jalvetix.common.util.LogUtils;

import com.amap.mapapi.location.LocationManagerProxy;

public class LocationListenerProxy implements LocationListener
{

    private final LocationManagerProxy mLocationManager;
    private LocationListener mListener = null;
    private String bestPro=null;
    public LocationListenerProxy(LocationManagerProxy pLocationManager)
    {
        mLocationManager = pLocationManager;
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        bestPro = pLocationManager.getBestProvider(c, true);
        LogUtils.e("LocationListenerProxy", "bestPro="+bestPro);
        // No match becomes "bad", so bestPro.equals in startListening never runs on null.
        if (bestPro==null){
            bestPro="bad";
        }
    }

    /**
     * Returns true when at least one provider was registered. With GPS on, only the gps and
     * network providers are used; otherwise the best provider from construction, network and "lbs"
     * are used. The GPS test does not vary per provider, so one branch applies to the whole loop.
     */
    public boolean startListening(LocationListener pListener, long pUpdateTime, float pUpdateDistance)
    {
        boolean result = false;
        mListener = pListener;
        for(String provider : mLocationManager.getProviders(true))
        {
            if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider))
                {
                    result = true;
                    mLocationManager.requestLocationUpdates(provider, pUpdateTime, pUpdateDistance, this);
                }
            }
            else
            {
                if ( bestPro.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider) || "lbs".equals(provider))
                {
                    result = true;
                    mLocationManager.requestLocationUpdates(provider, pUpdateTime, pUpdateDistance, this);
                }
            }
        }
        
        return result;
    }

    public void stopListening()
    {
        // The listener is cleared before removal, so the null checks below drop any callback that
        // still arrives.
        mListener = null;
        mLocationManager.removeUpdates(this);
    }

    public void onLocationChanged(Location location) {
        // Logs the accuracy and provider of each fix at error level before relaying it.
        LogUtils.e("LocationListenerProxy", "onLocationChanged():location.getAccuracy()="+location.getAccuracy());
        LogUtils.e("LocationListenerProxy", "onLocationChanged():location.getProvider()="+location.getProvider());
        if (mListener != null)
        {
            mListener.onLocationChanged(location);
        }
    }

    public void onProviderDisabled(String provider) {
        if (mListener != null)
        {
            mListener.onProviderDisabled(provider);
        }
    }

    public void onProviderEnabled(String provider) {
        if (mListener != null)
        {
            mListener.onProviderEnabled(provider);
        }
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (mListener != null)
        {
            mListener.onStatusChanged(provider, status, extras);
        }
    }
}
