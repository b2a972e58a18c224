/*
 * Saves and reads one boolean under "SAVE_DATA" in a private SharedPreferences file named
 * "PREF_NAME"; it reads false when the value was never saved.
 */
package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    SharedPreferences prefs;

    Context context;


    int mode = Context.MODE_PRIVATE;
    SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {

        this.context = context;
        prefs = this.context.getSharedPreferences("PREF_NAME", mode);
        editor = prefs.edit();

    }
    public void setSaveData(boolean featureSaveData) {

        editor.putBoolean("SAVE_DATA", featureSaveData);

        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();

    }

    public boolean getSaveData() {

        return prefs.getBoolean("SAVE_DATA", false);
    }
}
