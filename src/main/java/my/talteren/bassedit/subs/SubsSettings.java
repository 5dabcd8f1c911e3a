/*
 * Keeps subscription state in one private SharedPreferences file that every method here reads or
 * writes: an active flag, the time of the last online update, and a flag that asks for a first
 * request after reconnecting. setSubscriptionLastInternetUpdate records the current time, and
 * isSubscriptionInsideOfflineWindow then reports whether at most 48 hours have passed since then.
 * Once that window is over, it clears the timestamp and sets the reconnect flag, which
 * isFirstInternetConnectionRequest reads. Every write uses commit, so it is saved before the
 * method returns.
 */
package my.talteren.bassedit.subs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SubsSettings{

	// General--------------------------------------------------------------------------------------------------------------------------------
	public static final String SUBS_SHARED_PREFERENCES_NAME = "SubsSharedPref";
	public static final String IS_SUBS_ACTIVE_KEY_NAME = "IsSubsActive";
	
	/**
	 * Returns false until setIsSubsActive has stored a value.
	 */
	public static boolean getIsSubsActive(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(IS_SUBS_ACTIVE_KEY_NAME, false);
	}
	public static void setIsSubsActive(Context context, boolean newState){
		Log.d("MyLogsSubsSettings", "Set is SUBS Active = " + newState + " context name = " + context.getClass().getSimpleName());
		SharedPreferences sharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(IS_SUBS_ACTIVE_KEY_NAME, newState);
		// commit writes synchronously, so a read right after this call sees the new state.
		editor.commit();
	}
	//----------------------------------------------------------------------------------------------------------------------------------------


	// Subscription timer settings 48 hours ------------------------------------------------------------------------------------------------
	// The subscription status stays valid offline for up to 48 hours after the last online update
	public static final String SUBSCRIPTION_LAST_INTERNET_UPDATE_KEY_NAME = "SubscriptionLastInternetUpdate";
	public static final String IS_FIRST_INTERNET_CONNECTION_REQUEST_KEY_NAME = "IsFirstInternetConnectionRequest";
	public static boolean isSubscriptionInsideOfflineWindow(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		long lastInternetSubsUpdateTimestamp = sharedPreferences.getLong(SUBSCRIPTION_LAST_INTERNET_UPDATE_KEY_NAME, 0);
		// With no saved timestamp the default 0 makes offlineTime the whole epoch time, so the
		// window check below fails.
		long offlineTime = System.currentTimeMillis() - lastInternetSubsUpdateTimestamp;
		boolean insideOfflineWindow;
		// 1000*60*60*48 is 172,800,000 ms, which fits in an int. A negative offlineTime means the
		// stored time lies in the future, for example after the clock was moved back, and it
		// counts as outside the window.
		if((offlineTime <= 1000 * 60 * 60 * 48) && (offlineTime >= 0)){ // Offline time less than 48 hours and bigger than 0 - inside offline window
			insideOfflineWindow = true;
		}else{
			insideOfflineWindow = false;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Zero means the time was never stored or was already cleared by an earlier expiry, so
			// the reconnect flag is reset instead of raised.
			if(lastInternetSubsUpdateTimestamp == 0){ // No online update timestamp saved yet
				editor.putBoolean(IS_FIRST_INTERNET_CONNECTION_REQUEST_KEY_NAME, false); // Just in case set it to false
			}else{ // No internet connection for more than 48 hours
				editor.putBoolean(IS_FIRST_INTERNET_CONNECTION_REQUEST_KEY_NAME, true); // Make first update request after reconnection with internet
			}
			editor.commit();
			// Once the timestamp is reset to 0, a later call takes the zero branch above and sets
			// the reconnect flag back to false.
			editor.putLong(SUBSCRIPTION_LAST_INTERNET_UPDATE_KEY_NAME, 0);
			editor.commit();
		}
		return insideOfflineWindow;
	}
	/**
	 * Restarts the 48-hour window from the current time.
	 */
	public static void setSubscriptionLastInternetUpdate(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(SUBSCRIPTION_LAST_INTERNET_UPDATE_KEY_NAME, System.currentTimeMillis());
		editor.commit();
	}
	public static boolean isFirstInternetConnectionRequest(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
		// Defaults to false when the flag was never written.
		return sharedPreferences.getBoolean(IS_FIRST_INTERNET_CONNECTION_REQUEST_KEY_NAME, false);
	}
	//----------------------------------------------------------------------------------------------------------------------------------------


}
