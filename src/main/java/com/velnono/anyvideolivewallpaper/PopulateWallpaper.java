/*
 * Runs Parse queries against the VideoWallpapers class and maps each returned row into a
 * ModelWallpaperParse. Both methods keep only rows whose is_visible is true, sort newest first by
 * createdAt, and copy the same five values. A change to the mapping therefore has to be made in
 * both methods.
 */
package com.velnono.anyvideolivewallpaper;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class PopulateWallpaper {

    public static ArrayList<ModelWallpaperParse> getFromParse() {
        ParseQuery<ParseObject> relationsQuery = ParseQuery.getQuery("VideoWallpapers");
        relationsQuery.whereEqualTo("is_visible",true);
        relationsQuery.orderByDescending("createdAt");

        ArrayList<ModelWallpaperParse> modelWallpaperParseArrayList = null;

        try {
            // find() blocks the calling thread until the query completes or fails.
            List<ParseObject> parseObjectList = relationsQuery.find();
            // The list is created only after find() succeeds: a query with no matches gives an
            // empty list, and a ParseException leaves it null.
            modelWallpaperParseArrayList= new ArrayList<>();
            for (ParseObject objectWallpaper : parseObjectList) {
                modelWallpaperParseArrayList.add(new ModelWallpaperParse(
                        objectWallpaper.getObjectId(),
                        objectWallpaper.getInt("wallpaper_id"),
                        objectWallpaper.getString("category"),
                        objectWallpaper.getString("preview_url"),
                        objectWallpaper.getString("video_url")));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null here means the query failed, not that no row matched.
        return modelWallpaperParseArrayList;
    }


    public static ArrayList<ModelWallpaperParse> getFromParseByCategory(String category) {
        ParseQuery<ParseObject> relationsQuery = ParseQuery.getQuery("VideoWallpapers");
        // Same query as getFromParse, with one extra equality filter on category.
        relationsQuery.whereEqualTo("category",category);
        relationsQuery.whereEqualTo("is_visible",true);
        relationsQuery.orderByDescending("createdAt");

        ArrayList<ModelWallpaperParse> modelWallpaperParseArrayList = null;
        try {
            List<ParseObject> parseObjectList = relationsQuery.find();
            modelWallpaperParseArrayList = new ArrayList<>();
            for (ParseObject objectWallpaper : parseObjectList) {
                modelWallpaperParseArrayList.add(new ModelWallpaperParse(
                        objectWallpaper.getObjectId(),
                        objectWallpaper.getInt("wallpaper_id"),
                        objectWallpaper.getString("category"),
                        objectWallpaper.getString("preview_url"),
                        objectWallpaper.getString("video_url")));
            }

        } catch (ParseException e) {
            // As in getFromParse, a failure is only logged, and null is returned.
            e.printStackTrace();
        }
        return modelWallpaperParseArrayList;
    }

}
