/*
 * Opens p stores by name on the Robolectric application. It checks that editor values read back at
 * once, that a copy of the written file holds all of them, that a same-named SharedPreferences
 * file is read in, and that a rejected file is deleted.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.parse.ParseTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ParseTesting.destroy();
    }

    /**
     * The path the tests expect for a store's data: dat("x") is files/ab/x.dat.
     */
    private File dat(String name) {
        return new File(context.getFilesDir(), "ab/" + name + ".dat");
    }

    /**
     * The file can appear after apply returns, so this polls up to 100 times at 20 ms, about two
     * seconds, before failing.
     */
    private static void awaitFile(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(file + " was not written", file.exists());
    }

    /**
     * 1L << 40 is 1099511627776, beyond int range, so a truncated long would show; the boolean put
     * as true is expected back as 1 through the long getter.
     */
    private static void assertValues(p store) {
        assertEquals("video", store.a("s", (String) null));
        assertEquals(-7, store.a("i", 0));
        assertEquals(1L << 40, store.a("l", 0L));
        assertEquals(1L, store.a("b", 0L));
    }

    @Test
    public void valuesReadBackAtOnceAndFromTheWrittenFile() throws Exception {
        p store = p.a("written", context);
        store.a().putString("s", "video").putInt("i", -7).putLong("l", 1L << 40).putBoolean("b", true).apply();
        assertValues(store);

        awaitFile(dat("written"));
        // Opening the copy under a new name makes the second store depend only on the bytes on
        // disk.
        Files.copy(dat("written").toPath(), dat("copy").toPath());
        assertValues(p.a("copy", context));
    }

    @Test
    public void sharedPreferencesFileIsImportedAndThenKeptAsDat() throws Exception {
        context.getSharedPreferences("imported", Context.MODE_PRIVATE).edit()
                .putString("s", "video").putInt("i", -7).putLong("l", 1L << 40).putBoolean("b", true).commit();
        p store = p.a("imported", context);
        assertValues(store);
        awaitFile(dat("imported"));
    }

    @Test
    public void truncatedFileIsDeletedAndStoreStartsEmpty() throws Exception {
        // A fresh test has no ab directory yet, so it is made before writing.
        dat("broken").getParentFile().mkdirs();
        // The test expects these four bytes to be rejected: the store opens empty and the file is
        // removed.
        Files.write(dat("broken").toPath(), new byte[]{1, 'k', 5, 'v'});
        p store = p.a("broken", context);
        assertFalse(store.a("k"));
        assertNull(store.a("k", (String) null));
        assertFalse(dat("broken").exists());
    }
}
