/*
 * Keeps a single first-launch flag in a private SharedPreferences file. isFirstTimeLaunch returns
 * true until setFirstTimeLaunch stores a value. One editor is created in the constructor and
 * reused for every write.
 */
package in.brivatro.o3p.nps;

import android.content.Context;
import android.content.SharedPreferences;

/* used to store the first time user value*/
public class PrefManager {

int mode;
Context context;
SharedPreferences preferences;
SharedPreferences.Editor editor;
private static final String PREF_NAME = "Wel Come - BRIVATRO ";
private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch1931";
public PrefManager(Context context){
this.mode = Context.MODE_PRIVATE;
this.context = context;
preferences= this.context.getSharedPreferences(PREF_NAME, mode);
editor= preferences.edit();
}
public boolean isFirstTimeLaunch(){
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH,true);
        }
public void setFirstTimeLaunch ( boolean isFirstTime){
        editor.putBoolean(IS_FIRST_TIME_LAUNCH,isFirstTime);
        // commit writes synchronously, so the flag is saved before this method returns.
        editor.commit();
        }
}
