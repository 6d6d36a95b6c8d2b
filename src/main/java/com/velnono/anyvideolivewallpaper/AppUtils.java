/*
 * Fetches a JSON app list over HTTP and turns it into AppInfoItem objects. The two-argument
 * loadJSONFromUrl tries a first address and falls back to a second one. getAppInfoItems parses the
 * returned text into a list that leaves out the running app itself.
 */
package com.velnono.anyvideolivewallpaper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * The second URL is tried when the first yields null or an empty body, and its result is
     * returned as it is, so it can still be null.
     */
    public static String loadJSONFromUrl(String urlString, String defaultUrlString) {
        String result = loadJSONFromUrl(urlString);
        if (result == null || result.isEmpty()) {
            result = loadJSONFromUrl(defaultUrlString);
        }

        return result;
    }

    /**
     * Any failure returns null instead of throwing, including an HTTP error status, which makes
     * getInputStream throw.
     */
    public static String loadJSONFromUrl(String urlString) {
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(urlString);
            httpConnection = (HttpURLConnection)url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();
            InputStream is = httpConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // readLine drops line breaks, so the lines are joined with no separators; JSON parsing
            // does not depend on them.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (Exception ex) {
            return null;
        } finally {
            if (httpConnection != null) {
                // Also closes the input stream that the reader wraps.
                httpConnection.disconnect();
            }
        }
    }

    /**
     * Expects an object whose "apps" array holds entries with Id, Name and PictureLink. On a
     * JSONException the items added so far are returned; for example, if the third of three
     * entries lacks "Name", only the first two can be in the list.
     */
    public static List<AppInfoItem> getAppInfoItems(String jsonStr, Context context) {
        List<AppInfoItem> resultList = null;
        try {
            resultList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("apps");
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject tObject = jsonArray.getJSONObject(i);
                AppInfoItem appInfoItem = new AppInfoItem(tObject.getString("Id"),
                        tObject.getString("Name"),
                        tObject.getString("PictureLink"),
                        "");

                if (!appInfoItem.getPackageName().equals(context.getPackageName()))
                    resultList.add(appInfoItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }

}
