/*
 * Holds app-wide constant values: a video file name, a working folder name, a default scaling
 * value and two addresses for the app-list JSON.
 */
package com.velnono.anyvideolivewallpaper;

/**
 * Constants for this application.
 **/
public class Constants {
    public static final String VIDEO_FILE_NAME = "content.mp4";
    public static final String WORK_DIR = "AnyLWP";
    public static final int DEFAULT_VIDEO_SCALING = 1;
    public static final String JSON_APPS_LIST_DEFAULT = "https://files.example/apps.json";
    public static final String JSON_APPS_LIST_BACKUP = "https://files.example/apps.json";
}
