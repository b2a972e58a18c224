/*
 * Checks that PreferenceStore keeps its flag in shared preferences, so a store built later on the
 * same context reads it back. The flag reads false before any write.
 */
package com.melririo.proaimcrosshairrgbgeneratorforgamefps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void savedFlagIsReadBackByNewStore() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(new PreferenceStore(context).getSaveData());
        new PreferenceStore(context).setSaveData(true);
        assertTrue(new PreferenceStore(context).getSaveData());
        // Pins the file name PREF_NAME and the key SAVE_DATA that PreferenceStore writes to.
        assertTrue(context.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).getBoolean("SAVE_DATA", false));
    }
}
