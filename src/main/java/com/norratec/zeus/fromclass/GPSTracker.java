package com.norratec.zeus.fromclass;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

public class GPSTracker extends Service implements LocationListener {
	
	public static GPSTracker GPS;

	private final Context mContext;

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for location availability
	boolean canGetLocation = false;

	private Location mlocation = null; // location
	
	private boolean FIRST_FIX = false;
	
	
	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 5; // 5 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 2000; // 2 seconds

	// Declaring a Location Manager
	protected LocationManager locationManager;
	
	public GPSTracker(Context context) {
		this.mContext = context;
		GPS = this;		
	}

	public void onCreate() {
		super.onCreate();

	}
	
	public void startUsingGPS(){
		try{
			locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			   if (isGPSEnabled) {
				   canGetLocation = true;
				   isGPSEnabled = true;
				   locationManager.addGpsStatusListener(mGPSStatusListener);
				   locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			   }

			   if (isNetworkEnabled) {
					   canGetLocation = true;
					   locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			   	}
			
		  }catch(Exception e){
			  Log.e("Location get location " , String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Stop using GPS listener
	 * Calling this function will stop using GPS in your app
	 * */
	public void stopUsingGPS(){
		if(locationManager != null){
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(mGPSStatusListener);
			FIRST_FIX = false;
		}		
	}
	

	/**
	 * Function to check GPS enabled
	 * @return boolean
	 * */
	public static boolean canGetLocation(Context con) {
		boolean isGPSEnabled=false;
		LocationManager mlocManager = (LocationManager) con.getSystemService(LOCATION_SERVICE);
		isGPSEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return  isGPSEnabled ;
	}

	public Location getLocation(){
		return mlocation;
	}

		@Override
		public void onLocationChanged(Location location) {
		if (location.getAccuracy() <= 30){
				mlocation = location;
				if (mlocation!=null)
				{
					Toast.makeText(mContext, "Location is Updated"+"!"+"Lattitude : " + mlocation.getLatitude() + "Longitude : " + mlocation.getLongitude()+" Accuracy : " + mlocation.getAccuracy() , Toast.LENGTH_SHORT).show();
				
				}
			}
		
		}
		
	/**
	 * This test is used to cross-check location and current time. Example is if we do not get any location update within 15 seconds we need to know it and report to user
	 * We will check the current time and time of location update and see if there is a difference of 15 seconds,
	 *  
	 */
	
	private final static int FIFTEEN_SECONDS = 15 * 1000; // 15 seconds
	private static long TIME_DIFFERENCE = 0;
	
	
	public boolean isLocationAccurate(){
		boolean isAccurate = false;
		if(mlocation!=null){
			long UTCTime = new Date().getTime();
			long locTime = mlocation.getTime();

			// checking two times
			long timeDelta = UTCTime - locTime - TIME_DIFFERENCE;
			Log.e("TimeDelta" , String.valueOf(timeDelta));
			if(timeDelta <= FIFTEEN_SECONDS){
				isAccurate = true;
			}
		}
		return isAccurate;
	}
	
	
			
	public GpsStatus.Listener mGPSStatusListener = new GpsStatus.Listener(){
			
		public void onGpsStatusChanged(int event) {
		
			switch (event) {
				
			case GpsStatus.GPS_EVENT_STARTED:
				Toast.makeText(mContext, "GPS SEARCHING SETELITE...", Toast.LENGTH_SHORT).show();
				Log.e("Searching...: ", "TAG - GPS searching: ");
				break;
			
			case GpsStatus.GPS_EVENT_STOPPED:
				Log.e("GpsStatus : ", "GPS Stoped");
				break;
				
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				break;
				
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Toast.makeText(mContext, "GPS Connected", Toast.LENGTH_SHORT).show();
				if (locationManager != null) {
					 mlocation = locationManager
		                      .getLastKnownLocation(LocationManager.GPS_PROVIDER);
					 
					 // offset between device clock and GPS fix time
					 if (mlocation != null) {
						long UTCTime = new Date().getTime();
						long locTime = mlocation.getTime();
						TIME_DIFFERENCE = UTCTime - locTime;
						Log.e("TimeDelta" , String.valueOf(TIME_DIFFERENCE));
		              
		              
						Log.e("First Fix", "GPS Info:" + mlocation.getLatitude() + ":"+  mlocation.getLongitude());
					 }
					 FIRST_FIX = true;
				}
				break;
			
			}
		}

	};		

		
	@Override
	public void onProviderEnabled(String provider) {
		startUsingGPS();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	/**
	 * GPS when turned off
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
