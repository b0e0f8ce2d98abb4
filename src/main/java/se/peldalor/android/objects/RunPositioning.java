package se.peldalor.android.objects;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton that tracks the best known location and reports it to the server every
 * minute while the app is in the foreground.
 */
public class RunPositioning {
	private static RunPositioning mRunPositioningInstance;
	private LocationManager mLocationManager = null;
	private LocationListener mLocationListenerGPS = null;
	private LocationListener mLocationListenerNetwork = null;
	private Timer mSendCoordinatesTimes = null;
	private Context mContext = null;
	private Long mUpdateCoordTime = (long) 0;
	private Location mCurrentBestLocation = null;

	private RunPositioning() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized RunPositioning getInstance() {
		if (mRunPositioningInstance == null)
			mRunPositioningInstance = new RunPositioning();
		return mRunPositioningInstance;
	}

	public synchronized void startRunPositioning(Context context) {
		// Holds the application context rather than the caller's, so the singleton does not keep
		// an activity alive.
		mContext = context.getApplicationContext();

		// Listeners are registered only once; calling start again while running reuses them.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);

			// Define a listener that responds to location updates
			mLocationListenerGPS = new LocationListener() {
				public void onLocationChanged(Location location) {
					useBetterLocation(location, mCurrentBestLocation);
				}

				public void onProviderDisabled(String provider) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};

			// Requests GPS updates at most once a second, with no minimum distance.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1 * 1000, 0, mLocationListenerGPS);

			// Define a listener that responds to location updates
			mLocationListenerNetwork = new LocationListener() {
				public void onLocationChanged(Location location) {
					useBetterLocation(location, mCurrentBestLocation);
				}

				public void onProviderDisabled(String provider) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};

			// Network updates run alongside GPS; useBetterLocation decides which reading to keep.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					1 * 1000, 0, mLocationListenerNetwork);
		}

		// The first send happens after 10 seconds, then every 60 seconds until stop cancels the
		// timer.
		if (mSendCoordinatesTimes == null) {
			mSendCoordinatesTimes = new Timer();
			mSendCoordinatesTimes.schedule(new SendCoordinatesTimer(), 10 * 1000,
					60 * 1000);
		}
	}

	class SendCoordinatesTimer extends TimerTask {
		@Override
		public void run() {
			// Do not run if the app is in the background
			if (!Utility.isApplicationSentToBackground(mContext)) {
				// Try to send user coordinates to server
				if (Data.getInstance().mUsersLocation != null
						&& Data.getInstance().mUser != null) {
					// Any failure while sending is dropped; the next tick tries again.
					try {
						(new NetCom(mContext)).saveMapLocation(
								Data.getInstance().mUser.mUserId,
								Data.getInstance().mUser.mRoleId,
								Data.getInstance().mUser.mCompanyId,
								mCurrentBestLocation.getLongitude(),
								mCurrentBestLocation.getLatitude(),
								"Android Version: "
										+ Build.VERSION.RELEASE);
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/**
	 * Clears the shared location first so that no further sends go out, then unregisters both
	 * listeners and cancels the timer.
	 */
	public void stopRunPositioning() {
		Data.getInstance().mUsersLocation = null;
		
		if (mLocationManager != null) {
			if (mLocationListenerGPS != null) {
				mLocationManager.removeUpdates(mLocationListenerGPS);
				mLocationListenerGPS = null;
			}
			if (mLocationListenerNetwork != null) {
				mLocationManager.removeUpdates(mLocationListenerNetwork);
				mLocationListenerNetwork = null;
			}
			mLocationManager = null;
		}

		if (mSendCoordinatesTimes != null) {
			mSendCoordinatesTimes.cancel();
			mSendCoordinatesTimes = null;
		}
	}

	/**
	 * Determines whether one Location reading is better than the current Location
	 * fix and stores it if so
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	protected synchronized void useBetterLocation(Location location,
			Location currentBestLocation) {
		boolean isBetter = false;

		// Rules are checked in order and the first match decides, so a reading older than 90
		// seconds replaces even a GPS fix.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetter = true;
		} else if ((location.getTime() - mUpdateCoordTime) > 1000 * 90) {
			// Take the new location if more than 90 seconds have passed
			// since the last update
			isBetter = true;
		} else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
				&& currentBestLocation.getProvider().equals(
						LocationManager.NETWORK_PROVIDER)) {
			// Use GPS over Network since it might be more accurate
			isBetter = true;
		} else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER)
				&& currentBestLocation.getProvider()
						.equals(LocationManager.GPS_PROVIDER)) {
			// Keep a GPS position rather than replacing it with a Network one
			isBetter = false;
		} else if (((int) (location.getAccuracy() - currentBestLocation.getAccuracy())) < 0) {
			// The new location is better if its accuracy radius is smaller
			// than the current radius
			isBetter = true;
		}

		// Update the current location if it is better
		if (isBetter) {
			mCurrentBestLocation = location;
			// Later readings are aged against this time in the 90 second rule.
			mUpdateCoordTime = mCurrentBestLocation.getTime();
			Data.getInstance().mUsersLocation = mCurrentBestLocation;
		}
	}
}
