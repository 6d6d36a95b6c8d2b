/*
 * Opens a fresh SettingsActivity through Robolectric before each test and drives it as a user
 * would. It taps rows of its preference list, picks from the scaling dialog and delivers picker
 * results. Each test then checks the default SharedPreferences, the intents the activity started,
 * or its banner row.
 */
package com.velnono.anyvideolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import com.parse.ParseTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private SharedPreferences prefs;

    @Before
    public void open() {
        // setup takes the activity through create, start and resume, so its preferences, stored
        // defaults and permission request exist before any test reads them.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void tearDown() {
        ParseTesting.destroy();
    }

    /** Clicks the preference's row in the screen's list, as a user's tap does. */
    private void click(String key) {
        // Tapping by list position works because position i is preference i while the screen is a
        // flat list, which the first test checks with its five top-level rows. Idling then runs
        // what the tap posted to the main looper. An unknown key fails the test rather than
        // passing silently.
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                activity.getListView().performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void opensWithEveryPreferenceDefaultsAndPermissionRequest() {
        PreferenceScreen screen = activity.getPreferenceScreen();
        assertEquals(5, screen.getPreferenceCount());
        assertEquals("Open video", screen.getPreference(0).getTitle());
        assertEquals("Scaling mode", screen.getPreference(1).getTitle());
        assertEquals("Fit", screen.getPreference(1).getSummary());
        assertEquals("Default video", screen.getPreference(2).getTitle());
        assertEquals("Share", screen.getPreference(3).getTitle());
        assertTrue(screen.getPreference(4) instanceof AdPreference);
        // The scaling default "1" is expected to be stored, not only shown, as soon as the
        // activity opens.
        assertEquals("1", prefs.getString("pref_scaling_mode", null));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void pickedVideoPathIsStoredOnlyWhenResolved() {
        click("pref_openVideo");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The open-video row must start a chooser with request code 100 around a GET_CONTENT
        // picker for any video type; every result below is delivered against that same intent.
        assertEquals(100, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());

        Uri content = Uri.parse("content://videos.example/clips/7");
        // _data is the value of MediaStore.MediaColumns.DATA, the column ImageFilePath reads for a
        // plain content URI.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList("_data"));
        row.setResults(new Object[][]{{"/sdcard/Movies/clip.mp4"}});
        shadowOf(activity.getContentResolver()).setCursor(content, row);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(content));
        assertEquals("/sdcard/Movies/clip.mp4", prefs.getString("selectedVideoPath", null));

        // A file URI needs no lookup: its path is stored as is.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Movies/other.mp4")));
        assertEquals("/sdcard/Movies/other.mp4", prefs.getString("selectedVideoPath", null));

        // A media documents URI names the MediaStore video by its id.
        ContentValues video = new ContentValues();
        // Two videos are inserted and content ends as the second's URI. So the stored path names
        // second.mp4 only if the lookup selects by id rather than taking the first row.
        for (String name : new String[]{"first.mp4", "second.mp4"}) {
            video.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            video.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            content = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        }
        // Registering a provider for PROVIDER_INTERFACE under the media documents authority lets
        // DocumentsContract.isDocumentUri accept the URI built below.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.providers.media.documents";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri(documents.providerInfo.authority, "video:" + content.getLastPathSegment())));
        String path = prefs.getString("selectedVideoPath", null);
        assertTrue(path, path.contains("/Movies/second"));

        // A cancelled result with no data, and a content URI with no cursor set, must both leave
        // the last stored path in place.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://videos.example/clips/8")));
        assertEquals(path, prefs.getString("selectedVideoPath", null));
    }

    @Test
    public void chosenScalingModeIsStoredShownAndKeptOnReopen() {
        // Picking the dialog's second entry is expected to store "2" and show Crop; the reopened
        // activity must show Crop from the stored value alone.
        click("pref_scaling_mode");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("pref_scaling_mode", null));
        assertEquals("Crop", activity.findPreference("pref_scaling_mode").getSummary());

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Crop", reopened.findPreference("pref_scaling_mode").getSummary());
    }

    @Test
    public void defaultVideoStoresEmptyPath() {
        // commit writes at once, so the tap finds a non-empty path that it must replace with the
        // empty string.
        prefs.edit().putString("selectedVideoPath", "/sdcard/Movies/clip.mp4").commit();
        click("pref_setDefaultVideo");
        assertEquals("", prefs.getString("selectedVideoPath", null));
    }

    @Test
    public void shareSendsAppNameAndPackage() {
        // The share row must start an ACTION_SEND plain-text intent whose text names the app and
        // its package.
        click("pref_share");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Video Live Wallpaper") && text.contains("com.velnono.anyvideolivewallpaper"));
    }

    @Test
    public void bannerRowIsHiddenAfterFailedLoad() {
        // AdView.loadAd here always reports a failed load to its listener. So the banner row is
        // expected to keep its view attached but set to GONE.
        AdPreference ad = (AdPreference) activity.findPreference("pref_ad");
        assertNotNull(ad.adView);
        assertNotNull(ad.adView.getParent());
        assertEquals(View.GONE, ad.adView.getVisibility());
    }
}
