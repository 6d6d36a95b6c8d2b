package com.velnono.anyvideolivewallpaper;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the app to its Parse backend, which PopulateWallpaper queries.
 */
public class WallpaperApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
