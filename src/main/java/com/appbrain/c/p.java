package com.appbrain.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps small string and long values in memory and persists them to a file.
 * It works similarly to SharedPreferences; edits are written to disk
 * asynchronously.
 */
public final class p {
    /**
     * One shared instance per name, so all callers of a name use the same maps and the same file.
     * Reads and writes of this map are synchronized on it.
     */
    private static final HashMap h = new HashMap();

    private final File c;
    private final Map a = new HashMap();
    private final Map b = new HashMap();
    final AtomicBoolean d = new AtomicBoolean();
    /**
     * Counts calls to apply(). Each call raises it, so a write can tell whether anything changed
     * since the last one.
     */
    private final AtomicInteger e = new AtomicInteger(0);
    /**
     * Edit count that was last written to disk. It starts at -1 so the first write always runs. It
     * also serves as the lock that keeps two writes apart.
     */
    private final AtomicInteger f_2 = new AtomicInteger(-1);

    /**
     * Writes a snapshot of both maps to disk. Holding the f_2 lock keeps two runs from sharing the
     * temp file at once.
     */
    Runnable g_2 = new Runnable() {
        public final void run() {
            try {
                synchronized (f_2) {
                    int currentEditCount = e.get();
                    if (currentEditCount <= f_2.get()) {
                        // Already written with the latest changes.
                        return;
                    }

                    // Gather a snapshot of all the data we need to write.
                    ByteArrayOutputStream os = new ByteArrayOutputStream(32768);
                    CodedOutputStream writer = CodedOutputStream.newInstance(os, 128);
                    Map stringsCopy;
                    Map longsCopy;
                    // Copy under the instance lock, so editors are held up only for the copy and
                    // not for the encoding or file work.
                    synchronized (p.this) {
                        stringsCopy = new HashMap(a);
                        longsCopy = new HashMap(b);
                    }
                    for (Iterator i = stringsCopy.entrySet().iterator(); i.hasNext();) {
                        Map.Entry entry = (Map.Entry) i.next();
                        writer.writeStringNoTag((String) entry.getKey());
                        writer.writeStringNoTag((String) entry.getValue());
                    }
                    // The marker ends the strings section. b() reads the same order (strings,
                    // marker, longs, marker), so both methods must change together.
                    writer.writeStringNoTag("~~%%!!");
                    for (Iterator i = longsCopy.entrySet().iterator(); i.hasNext();) {
                        Map.Entry entry = (Map.Entry) i.next();
                        writer.writeStringNoTag((String) entry.getKey());
                        writer.writeInt64NoTag(((Long) entry.getValue()).longValue());
                    }
                    writer.writeStringNoTag("~~%%!!");
                    writer.flush();
                    os.close();
                    final byte[] compressedBytes = os.toByteArray();

                    // Now write file.
                    final File tmpFile = new File(c.getPath() + ".tmp");
                    // Writing to a temp file and renaming it means a failed write leaves the
                    // previous file in place.
                    a(tmpFile, compressedBytes);
                    a(c);
                    if (!tmpFile.renameTo(c)) {
                        ag.a("rename " + tmpFile + " to " + c + " failed.");
                        // Delete the target file and retry rename.
                        if (!c.delete()) {
                            ag.a("unable to delete file " + c);
                        }
                        boolean renamed = false;
                        if (!tmpFile.exists()) {
                            ag.a("temp file is gone after failed rename " + tmpFile);
                        } else if (tmpFile.renameTo(c)) {
                            renamed = true;
                            ag.a("rename succeeded after deleting target file");
                        }
                        if (!renamed) {
                            ag.a("writing file directly");
                            // As a last resort (rename still fails), write
                            // directly to the target.
                            a(c, compressedBytes);
                        }
                    }

                    // Note that the edit count could have been increased in the
                    // mean time. This means we will write again even though the
                    // data is just the same.
                    f_2.set(currentEditCount);
                }
            } catch (Exception e) {
                ag.a("Couldn't write to " + c, e);
            }
        }
    };

    private p(File c) {
        this.c = c;
    }

    /**
     * Returns the shared instance for a name, stored as files/ab/<name>.dat. If no .dat exists,
     * any SharedPreferences file of the same name is imported once. The context is only used on
     * the first call per name.
     */
    public static p a(String name, Context context) {
        synchronized (h) {
            p instance = (p) h.get(name);
            if (instance == null) {
                File dirFile = new File(context.getFilesDir(), "ab");
                dirFile.mkdirs();
                File filePointer = new File(dirFile, name + ".dat");
                instance = new p(filePointer);
                if (filePointer.exists()) {
                    instance.b();
                } else {
                    // Check if we have a SharedPreference file.
                    File sharedPreferenceDir = new File(context.getFilesDir().getParent(),
                            "shared_prefs");
                    File spFile = new File(sharedPreferenceDir, name + ".xml");
                    if (spFile.exists()) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences(name, 0);
                        instance.a(sharedPreferences);
                    }
                }
                h.put(name, instance);
            }
            return instance;
        }
    }

    /**
     * Strings go to a. Integer, Long and Boolean become longs in b, with true as 1 and false as 0.
     * Other types (Float, string sets) are logged and dropped.
     */
    private synchronized void a(SharedPreferences sp) {
        Map allValues = sp.getAll();
        for (Object o : allValues.entrySet()) {
            Map.Entry en = (Map.Entry) o;
            Object value = en.getValue();
            if (value instanceof String) {
                a.put(en.getKey(), (String) value);
            } else if (value instanceof Integer) {
                b.put(en.getKey(), ((Integer) value).longValue());
            } else if (value instanceof Long) {
                b.put(en.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                b.put(en.getKey(), ((Boolean) value).booleanValue() ? 1L : 0L);
            } else {
                ag.a("Unhandled value type:  " + en.getKey() + " " + value +
                        " " + value.getClass());
            }
        }
        // Schedules a write, so the next start finds the .dat file and skips the import.
        a().commit();
    }

    private static void a(File f) {
        if (f.exists() && !f.canWrite()) {
            ag.a("making file " + f + " writable.");
            //noinspection ResultOfMethodCallIgnored
            f.setWritable(true);
        }
    }

    /**
     * Replaces the whole file. The stream is passed to ab.a even when the write throws.
     */
    private static void a(File f, byte[] bytes) throws IOException {
        a(f);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(bytes);
        } finally {
            ab.a(os);
        }
    }

    /**
     * Reads the format written by g_2. Entries read before an error stay in the maps. Only an
     * InvalidProtocolBufferException deletes the file; other errors keep it.
     */
    private void b() {
        try {
            InputStream ins = new BufferedInputStream(new FileInputStream(c), 32768);
            CodedInputStream reader = CodedInputStream.newInstance(ins);
            synchronized (this) {
                while (true) {
                    String key = reader.readString();
                    if ("~~%%!!".equals(key)) {
                        break;
                    }
                    String value = reader.readString();
                    a.put(key, value);
                }
                while (true) {
                    String key = reader.readString();
                    if ("~~%%!!".equals(key)) {
                        break;
                    }
                    long value = reader.readInt64();
                    b.put(key, value);
                }
            }
            ins.close();
        } catch (Exception e) {
            ag.a("Error reading from " + c, e);
            if (e instanceof InvalidProtocolBufferException) {
                // The file can't be used. Delete it.
                //noinspection EmptyCatchBlock
                try {
                    c.delete();
                } catch (Exception trySilently) {
                }
            }
        }
    }

    /**
     * Narrowing cast keeps only the low 32 bits. For example, 4294967297 is returned as 1.
     */
    public final synchronized int a(String name, int defaultValue) {
        Long longVal = (Long) b.get(name);
        if (longVal == null) {
            return defaultValue;
        }
        return (int) longVal.longValue();
    }

    public final synchronized long a(String name, long defaultValue) {
        Long value = (Long) b.get(name);
        return value == null ? defaultValue : value.longValue();
    }

    /**
     * Puts change the live maps at once, so getters see them before apply(). apply() only
     * schedules the disk write. commit() does not wait and always returns true.
     */
    public final SharedPreferences.Editor a() {
        return new SharedPreferences.Editor() {
            public final void apply() {
                p.this.e.incrementAndGet();
                // Schedule a single delayed write for all pending edits.
                if (p.this.d.compareAndSet(false, true)) {
                    ah.a(new Runnable() {
                        public final void run() {
                            p.this.d.set(false);
                            p.this.g_2.run();
                        }
                    }, 100L);
                }
            }

            public final SharedPreferences.Editor clear() {
                synchronized (p.this) {
                    p.this.a.clear();
                    p.this.b.clear();
                }
                return this;
            }

            public final boolean commit() {
                apply();
                return true;
            }

            public final SharedPreferences.Editor putBoolean(String key, boolean value) {
                synchronized (p.this) {
                    p.this.b.put(key, value ? 1L : 0L);
                }
                return this;
            }

            public final SharedPreferences.Editor putFloat(String key, float value) {
                synchronized (p.this) {
                    // Stores the float's bit pattern, not its value. For example, 1.0f becomes
                    // 1065353216 when read back through the long getters.
                    p.this.b.put(key, (long) Float.floatToIntBits(value));
                }
                return this;
            }

            public final SharedPreferences.Editor putInt(String key, int value) {
                synchronized (p.this) {
                    p.this.b.put(key, (long) value);
                }
                return this;
            }

            public final SharedPreferences.Editor putLong(String key, long value) {
                synchronized (p.this) {
                    p.this.b.put(key, value);
                }
                return this;
            }

            public final SharedPreferences.Editor putString(String key, String value) {
                synchronized (p.this) {
                    p.this.a.put(key, value);
                }
                return this;
            }

            public final SharedPreferences.Editor putStringSet(String key, Set values) {
                throw new UnsupportedOperationException();
            }

            // A key can sit in both maps (putString and putInt with one name), so it is removed
            // from each.
            public final SharedPreferences.Editor remove(String key) {
                synchronized (p.this) {
                    p.this.a.remove(key);
                    p.this.b.remove(key);
                }
                return this;
            }
        };
    }

    public final synchronized String a(String name, String defaultVal) {
        String found = (String) a.get(name);
        return found != null ? found : defaultVal;
    }

    /**
     * True if the key holds either a string or a number.
     */
    public final synchronized boolean a(String name) {
        return a.containsKey(name) || b.containsKey(name);
    }
}
