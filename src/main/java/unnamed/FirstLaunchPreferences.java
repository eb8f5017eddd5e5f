/*
 * Records whether the app is on its first launch, in a private preferences file. isFirstTimeLaunch
 * reports true until setFirstTimeLaunch stores a value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPreferences {

    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public FirstLaunchPreferences(Context context) {
        preferences = context.getSharedPreferences("emiCalc-welcome", Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor = preferences.edit();
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        // commit writes synchronously, so the value is saved before this method returns.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return preferences.getBoolean("IsFirstTimeLaunch", true);
    }


}
