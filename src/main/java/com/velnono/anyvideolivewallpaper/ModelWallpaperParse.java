/*
 * Public-field record for one video wallpaper, either filled from a Parse row or built with only
 * is_native set.
 */
package com.velnono.anyvideolivewallpaper;

public class ModelWallpaperParse {
    public boolean is_native;

    public ModelWallpaperParse(String objectId, int wallpaper_id, String category, String preview_url, String video_url) {
        this.objectId = objectId;
        this.wallpaper_id = wallpaper_id;
        this.category = category;
        this.preview_url = preview_url;
        this.video_url = video_url;
    }

    /**
     * Only the field initializers apply here, so objectId stays null, wallpaper_id stays -1 and
     * the three strings stay empty.
     */
    public ModelWallpaperParse(boolean isNative) {
        is_native = isNative;
    }

    public String objectId;

    public int wallpaper_id = -1;
    public String category = "";
    public String preview_url = "";
    public String video_url = "";

    public void setIsNative(boolean state) {
        is_native = state;
    }

}
