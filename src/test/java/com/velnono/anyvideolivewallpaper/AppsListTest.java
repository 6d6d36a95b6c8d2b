/*
 * Serves fixed responses from a local HttpServer and checks AppUtils against them: loadJSONFromUrl
 * falling back to its second URL, getAppInfoItems building AppInfoItems, and AppInfoAdapter
 * rendering names and promo images. The server, its base URL and the expected JSON are rebuilt
 * before each test and stopped after it, so every test uses that run's port.
 */
package com.velnono.anyvideolivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseTesting;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppsListTest {
    private HttpServer server;
    private String base;
    private String apps;

    /**
     * HttpServer takes -1 as the length of a response with no body, while 0 would mean chunked; so
     * an empty body is sent with -1.
     */
    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which base then reads back, so the links inside
        // apps point at this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 black PNG gives the image fetch bytes that decode to a real bitmap.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        serve("/promo.png", png.toByteArray());
        serve("/empty.json", new byte[0]);
        // The middle entry carries the app's own package and an empty picture link; the parsing
        // test expects it dropped and the other two kept in order.
        apps = "{\"apps\":["
                + "{\"Id\":\"com.example.one\",\"Name\":\"One\",\"PictureLink\":\"" + base + "/promo.png\"},"
                + "{\"Id\":\"com.velnono.anyvideolivewallpaper\",\"Name\":\"Self\",\"PictureLink\":\"\"},"
                + "{\"Id\":\"com.example.two\",\"Name\":\"Two\",\"PictureLink\":\"" + base + "/promo.png\"}]}";
        serve("/apps.json", apps.getBytes(StandardCharsets.UTF_8));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ParseTesting.destroy();
    }

    @Test
    public void loadsJsonAndFallsBackWhenFirstUrlFailsOrIsEmpty() {
        assertEquals(apps, AppUtils.loadJSONFromUrl(base + "/apps.json", base + "/missing.json"));
        assertEquals(apps, AppUtils.loadJSONFromUrl(base + "/missing.json", base + "/apps.json"));
        assertEquals(apps, AppUtils.loadJSONFromUrl(base + "/empty.json", base + "/apps.json"));
    }

    @Test
    public void parsesItemsWithoutOwnPackageAndKeepsEntriesBeforeBadJson() {
        String json = AppUtils.loadJSONFromUrl(base + "/apps.json");
        List<AppInfoItem> items = AppUtils.getAppInfoItems(json, RuntimeEnvironment.getApplication());
        assertEquals(2, items.size());
        assertEquals("com.example.one", items.get(0).getPackageName());
        assertEquals("One", items.get(0).getApplicationName());
        assertEquals(base + "/promo.png", items.get(0).getPromoURL());
        assertEquals("com.example.two", items.get(1).getPackageName());

        // The second entry has only an Id; the test expects the entry before it to be kept and
        // nothing after.
        List<AppInfoItem> partial = AppUtils.getAppInfoItems(
                "{\"apps\":[{\"Id\":\"a\",\"Name\":\"A\",\"PictureLink\":\"p\"},{\"Id\":\"b\"}]}",
                RuntimeEnvironment.getApplication());
        assertEquals(1, partial.size());
        assertEquals("a", partial.get(0).getPackageName());
    }

    @Test
    public void listShowsNamesAndPromoImages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<AppInfoItem> items = AppUtils.getAppInfoItems(AppUtils.loadJSONFromUrl(base + "/apps.json"), activity);
        ListView list = new ListView(activity);
        list.setAdapter(new AppInfoAdapter(activity, R.layout.lv_applink_item, items));
        activity.setContentView(list);
        // Idling runs work posted to the main looper and the sleep lets other threads progress;
        // after 100 rounds, about five seconds, the assertions report what is missing.
        for (int i = 0; i < 100 && !imagesShown(list); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(items.get(i).getApplicationName(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.textAppName)).getText().toString());
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.imgPromo)).getDrawable());
        }
    }

    /**
     * An empty list counts as not shown, so the wait cannot end before the rows exist.
     */
    private static boolean imagesShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.imgPromo)).getDrawable() == null) {
                return false;
            }
        }
        return list.getChildCount() > 0;
    }
}
