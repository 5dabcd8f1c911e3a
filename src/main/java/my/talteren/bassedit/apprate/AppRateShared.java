/*
 * Stores the rate-dialog state in the private "SubsSharedPref" preferences: a flag saying whether
 * prompting should continue, and a launch counter. getIsAppRateDialogNeededNow is meant to run
 * once per launch: while the flag is unset or true it counts launches and returns true each time
 * the count reaches the threshold. The two setters let the dialog stop prompting for good or
 * restart the count, and each write uses commit, so it is saved before the method returns.
 */
package my.talteren.bassedit.apprate;

import android.content.Context;
import android.content.SharedPreferences;

import my.talteren.bassedit.SharedInformation;

public class AppRateShared {

    public static final String SUBS_SHARED_PREFERENCES_NAME = "SubsSharedPref";
    public static final String NUMBER_OF_APP_LAUNCHES_KEY_NAME = "NumberOfAppLaunches";
    public static final String IS_APP_RATE_DIALOG_NEEDED_KEY_NAME = "IsAppRateDialogNeeded";


    public static void setIsAppRateDialogNeededToFalse(Context context) {
        SharedPreferences subsSharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = subsSharedPreferences.edit();
        edit.putBoolean(IS_APP_RATE_DIALOG_NEEDED_KEY_NAME, false);
        edit.commit();
    }


    public static void setAppLaunchesToZero(Context context) {
        SharedPreferences subsSharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = subsSharedPreferences.edit();
        edit.putInt(NUMBER_OF_APP_LAUNCHES_KEY_NAME, 0);
        edit.commit();
    }


    /**
     * Has side effects: every call made while prompting is still on adds one launch. A missing
     * flag reads as true and a missing count as 0. Example with a threshold of 5: a stored 4
     * becomes 5, reaches it, is reset to 0, and the method returns true; a stored 2 becomes 3 and
     * the method returns false.
     */
    public static boolean getIsAppRateDialogNeededNow(Context context) {
        SharedPreferences subsSharedPreferences = context.getSharedPreferences(SUBS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        boolean isDialogNeeded = subsSharedPreferences.getBoolean(IS_APP_RATE_DIALOG_NEEDED_KEY_NAME, true);

        if (isDialogNeeded) {
            int numberOfLaunches = subsSharedPreferences.getInt(NUMBER_OF_APP_LAUNCHES_KEY_NAME, 0);
            ++numberOfLaunches;

            SharedPreferences.Editor edit = subsSharedPreferences.edit();
            edit.putInt(NUMBER_OF_APP_LAUNCHES_KEY_NAME, numberOfLaunches);
            edit.commit();


            if (numberOfLaunches >= SharedInformation.APP_LAUNCHES_BEFORE_APP_RATE_DIALOG) {
                // Resetting to 0 makes the next prompt come another full threshold of launches
                // later.
                edit.putInt(NUMBER_OF_APP_LAUNCHES_KEY_NAME, 0);
                edit.commit();
                return true;
            } else {
                return false;
            }
        } else {
            // Always false here, because this branch runs only when the flag is false.
            return isDialogNeeded;
        }

    }

}
