/*
 * Seeds the VideoWallpapers class with three rows, one hidden, and checks what PopulateWallpaper
 * returns. It expects the visible rows, all or one category's, with row 3 first. It also expects
 * null once Parse points at a port with no server.
 */
package com.velnono.anyvideolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

/** Runs against the Parse backend that backend/start.sh starts on 127.0.0.1:1337. */
@RunWith(RobolectricTestRunner.class)
public class PopulateWallpaperTest {

    /**
     * Each save blocks until the server has the row, so rows exist before the tests query; row 3
     * is saved last.
     */
    private static void save(int id, String category, boolean visible) throws Exception {
        ParseObject row = new ParseObject("VideoWallpapers");
        row.put("wallpaper_id", id);
        row.put("category", category);
        row.put("preview_url", "http://127.0.0.1/preview/" + id + ".jpg");
        row.put("video_url", "http://127.0.0.1/video/" + id + ".mp4");
        row.put("is_visible", visible);
        row.save();
    }

    @Before
    public void saveRows() throws Exception {
        // One by one: this SDK's batch requests are not understood by parse-server 9.
        for (ParseObject old : ParseQuery.getQuery("VideoWallpapers").find()) {
            // Rows left by earlier runs would add to the counts the tests check.
            old.delete();
        }
        // Rows 1 and 3 are visible; only row 3 is both visible and in city.
        save(1, "nature", true);
        save(2, "city", false);
        save(3, "city", true);
    }

    @After
    public void tearDown() {
        ParseTesting.destroy();
    }

    @Test
    public void getFromParseGivesVisibleRowsNewestFirst() {
        List<ModelWallpaperParse> rows = PopulateWallpaper.getFromParse();
        // Row 2 is hidden, so two rows come back, with row 3, the last saved, expected first.
        assertEquals(2, rows.size());
        ModelWallpaperParse newest = rows.get(0);
        assertNotNull(newest.objectId);
        assertEquals(3, newest.wallpaper_id);
        assertEquals("city", newest.category);
        assertEquals("http://127.0.0.1/preview/3.jpg", newest.preview_url);
        assertEquals("http://127.0.0.1/video/3.mp4", newest.video_url);
        assertEquals(1, rows.get(1).wallpaper_id);
    }

    @Test
    public void getFromParseByCategoryGivesThatCategorysVisibleRows() {
        List<ModelWallpaperParse> rows = PopulateWallpaper.getFromParseByCategory("city");
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).wallpaper_id);
    }

    @Test
    public void unreachableServerGivesNull() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port that was just free and now
        // has no listener, so connections to it are refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The running Parse setup is torn down so initialize can aim the SDK at that port; a 1 ms
        // initial retry delay keeps its retries short.
        ParseTesting.destroy();
        ParseTesting.setInitialRetryDelay(1);
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("wallpapers")
                .server("http://127.0.0.1:" + port + "/parse/")
                .build());
        assertNull(PopulateWallpaper.getFromParse());
    }
}
