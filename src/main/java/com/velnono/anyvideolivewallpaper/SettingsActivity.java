/*
 * Settings screen for the wallpaper, built from the preference XML. It stores the chosen video's
 * file path in the default shared preferences under "selectedVideoPath", keeps the scaling-mode
 * summary in step with its value, offers a text share, and on Android M and later asks for storage
 * read permission. Choosing a video first shows an interstitial ad if one is loaded and opens the
 * picker when the ad is closed; with no ad loaded, the picker opens at once.
 */
package com.velnono.anyvideolivewallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Request code that onActivityResult matches to recognise the reply from the video picker.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 100;
    private static final int REQUEST_PERMISSION = 200;
    ListPreference pref_scalingMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the XML defaults are written only on the first run, so later runs
        // keep the values the user set.
        PreferenceManager.setDefaultValues(getBaseContext(), R.xml.preference, false);
        addPreferencesFromResource(R.xml.preference);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        }

        Preference preference_openVideo = findPreference("pref_openVideo");
        preference_openVideo.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // mInterstitialAd is assigned by initAdMobInterstitialAds at the end of onCreate,
                // before any click can arrive. The ad's onAdClosed calls pickVideo, so both
                // branches end at the picker.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return true;
                } else {
                    pickVideo();
                }
                return true;
            }
        });

        pref_scalingMode = (ListPreference) findPreference("pref_scaling_mode");

        // A missing or empty value is set to the first entry, so the summary below has an entry to
        // show.
        if (pref_scalingMode.getValue()==null || pref_scalingMode.getValue().isEmpty()) {
            pref_scalingMode.setValueIndex(0);
        }

        pref_scalingMode.setSummary(pref_scalingMode.getEntry());
        pref_scalingMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                // The new value is stored before getEntry is read. Without this, the summary would
                // show the previous entry, because the framework saves the value only after this
                // listener returns true.
                pref_scalingMode.setValue(newValue.toString());
                p.setSummary(pref_scalingMode.getEntry());
                return true;
            }
        });

        Preference preference_setDefaultVideo = findPreference("pref_setDefaultVideo");
        preference_setDefaultVideo.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Writes an empty path over any video path that was chosen.
                setVideoPath("");

                return true;
            }
        });

        Preference preference_share = findPreference("pref_share");
        preference_share.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The message comes from the share_msg_format resource, with the app name and the
                // package name as its arguments.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_format, getString(R.string.app_name), getPackageName()));
                intent.setType("text/plain");
                startActivity(intent);
                return true;
            }
        });

        initAdMobInterstitialAds();
    }

    private void pickVideo() {
        Intent i = new Intent();
        i.setType("video/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, getString(R.string.select_video)), REQUEST_TAKE_GALLERY_VIDEO);
    }

    private void setVideoPath(String path) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Editor ed = sharedPrefs.edit();
        ed.putString("selectedVideoPath", path);
        // commit writes synchronously, so the value is saved before this method returns.
        ed.commit();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                Uri selectedVideoUri = data.getData();
                // ImageFilePath.getPath turns the content URI into a path; when it returns null,
                // the stored path is left unchanged.
                String selectedVideoPath = ImageFilePath.getPath(this, selectedVideoUri);

                if (selectedVideoPath != null) {
                    setVideoPath(selectedVideoPath);
                }
            }
        }
    }

    /**
     * Required by the listener interface; this screen takes no action when a preference changes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for preference changes while resumed
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stop listening for preference changes while paused
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void initAdMobInterstitialAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_int_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading when the ad closes prepares an ad for the next click, and pickVideo carries on
        // with the step that the click started.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                pickVideo();
            }
        });
    }

    private InterstitialAd mInterstitialAd;
}
