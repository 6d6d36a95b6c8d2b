package com.velnono.anyvideolivewallpaper;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's launcher screen in its host, Robolectric, and prints what it shows:
 * mvn -q test -Dtest=Launch (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void settingsScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        System.out.println(activity.getTitle());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            System.out.println(row instanceof AdPreference
                    ? "  [banner row, banner " + (((AdPreference) row).adView.isShown() ? "shown" : "hidden") + "]"
                    : "  " + row.getTitle() + (row.getSummary() == null ? "" : ": " + row.getSummary()));
        }
    }
}
