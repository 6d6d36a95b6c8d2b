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
    private static final HashMap<String, p> instances = new HashMap<>();

    private final File file;
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Long> longs = new HashMap<>();
    final AtomicBoolean writeScheduled = new AtomicBoolean();
    /**
     * Counts calls to apply(). Each call raises it, so a write can tell whether anything changed
     * since the last one.
     */
    private final AtomicInteger editCount = new AtomicInteger(0);
    /**
     * Edit count that was last written to disk. It starts at -1 so the first write always runs. It
     * also serves as the lock that keeps two writes apart.
     */
    private final AtomicInteger writtenEditCount = new AtomicInteger(-1);

    /**
     * Writes a snapshot of both maps to disk. Holding the writtenEditCount lock keeps two runs from
     * sharing the temp file at once.
     */
    Runnable writeTask = new Runnable() {
        public final void run() {
            try {
                synchronized (writtenEditCount) {
                    int currentEditCount = editCount.get();
                    if (currentEditCount <= writtenEditCount.get()) {
                        // Already written with the latest changes.
                        return;
                    }

                    // Gather a snapshot of all the data we need to write.
                    ByteArrayOutputStream os = new ByteArrayOutputStream(32768);
                    CodedOutputStream writer = CodedOutputStream.newInstance(os, 128);
                    Map<String, String> stringsCopy;
                    Map<String, Long> longsCopy;
                    // Copy under the instance lock, so editors are held up only for the copy and
                    // not for the encoding or file work.
                    synchronized (p.this) {
                        stringsCopy = new HashMap<>(strings);
                        longsCopy = new HashMap<>(longs);
                    }
                    for (Map.Entry<String, String> entry : stringsCopy.entrySet()) {
                        writer.writeStringNoTag(entry.getKey());
                        writer.writeStringNoTag(entry.getValue());
                    }
                    // The marker ends the strings section. load() reads the same order (strings,
                    // marker, longs, marker), so both methods must change together.
                    writer.writeStringNoTag("~~%%!!");
                    for (Map.Entry<String, Long> entry : longsCopy.entrySet()) {
                        writer.writeStringNoTag(entry.getKey());
                        writer.writeInt64NoTag(entry.getValue());
                    }
                    writer.writeStringNoTag("~~%%!!");
                    writer.flush();
                    os.close();
                    final byte[] encodedBytes = os.toByteArray();

                    // Now write file.
                    final File tmpFile = new File(file.getPath() + ".tmp");
                    // Writing to a temp file and renaming it means a failed write leaves the
                    // previous file in place.
                    writeFile(tmpFile, encodedBytes);
                    makeWritable(file);
                    if (!tmpFile.renameTo(file)) {
                        Logger.warn("rename " + tmpFile + " to " + file + " failed.");
                        // Delete the target file and retry rename.
                        if (!file.delete()) {
                            Logger.warn("unable to delete file " + file);
                        }
                        boolean renamed = false;
                        if (!tmpFile.exists()) {
                            Logger.warn("temp file is gone after failed rename " + tmpFile);
                        } else if (tmpFile.renameTo(file)) {
                            renamed = true;
                            Logger.warn("rename succeeded after deleting target file");
                        }
                        if (!renamed) {
                            Logger.warn("writing file directly");
                            // As a last resort (rename still fails), write
                            // directly to the target.
                            writeFile(file, encodedBytes);
                        }
                    }

                    // Note that the edit count could have been increased in the
                    // mean time. This means we will write again even though the
                    // data is just the same.
                    writtenEditCount.set(currentEditCount);
                }
            } catch (Exception e) {
                Logger.warn("Couldn't write to " + file, e);
            }
        }
    };

    private p(File file) {
        this.file = file;
    }

    /**
     * Returns the shared instance for a name, stored as files/ab/<name>.dat. If no .dat exists,
     * any SharedPreferences file of the same name is imported once. The context is only used on
     * the first call per name.
     */
    public static p a(String name, Context context) {
        synchronized (instances) {
            p instance = instances.get(name);
            if (instance == null) {
                File dirFile = new File(context.getFilesDir(), "ab");
                dirFile.mkdirs();
                File filePointer = new File(dirFile, name + ".dat");
                instance = new p(filePointer);
                if (filePointer.exists()) {
                    instance.load();
                } else {
                    // Check if we have a SharedPreference file.
                    File sharedPreferenceDir = new File(context.getFilesDir().getParent(),
                            "shared_prefs");
                    File spFile = new File(sharedPreferenceDir, name + ".xml");
                    if (spFile.exists()) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences(name,
                                Context.MODE_PRIVATE);
                        instance.importFrom(sharedPreferences);
                    }
                }
                instances.put(name, instance);
            }
            return instance;
        }
    }

    /**
     * Strings go to the strings map. Integer, Long and Boolean become longs, with true as 1 and
     * false as 0. Other types (Float, string sets) are logged and dropped.
     */
    private synchronized void importFrom(SharedPreferences sp) {
        Map<String, ?> allValues = sp.getAll();
        for (Map.Entry<String, ?> en : allValues.entrySet()) {
            Object value = en.getValue();
            if (value instanceof String) {
                strings.put(en.getKey(), (String) value);
            } else if (value instanceof Integer) {
                longs.put(en.getKey(), ((Integer) value).longValue());
            } else if (value instanceof Long) {
                longs.put(en.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                longs.put(en.getKey(), (Boolean) value ? 1L : 0L);
            } else {
                Logger.warn("Unhandled value type:  " + en.getKey() + " " + value +
                        " " + value.getClass());
            }
        }
        // Schedules a write, so the next start finds the .dat file and skips the import.
        a().commit();
    }

    private static void makeWritable(File f) {
        if (f.exists() && !f.canWrite()) {
            Logger.warn("making file " + f + " writable.");
            //noinspection ResultOfMethodCallIgnored
            f.setWritable(true);
        }
    }

    /**
     * Replaces the whole file. The stream is closed even when the write throws.
     */
    private static void writeFile(File f, byte[] bytes) throws IOException {
        makeWritable(f);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(f);
            os.write(bytes);
        } finally {
            Closeables.closeQuietly(os);
        }
    }

    /**
     * Reads the format written by writeTask. Entries read before an error stay in the maps. Only an
     * InvalidProtocolBufferException deletes the file; other errors keep it. The stream is closed
     * in every case.
     */
    private void load() {
        InputStream ins = null;
        try {
            ins = new BufferedInputStream(new FileInputStream(file), 32768);
            CodedInputStream reader = CodedInputStream.newInstance(ins);
            synchronized (this) {
                while (true) {
                    String key = reader.readString();
                    if ("~~%%!!".equals(key)) {
                        break;
                    }
                    String value = reader.readString();
                    strings.put(key, value);
                }
                while (true) {
                    String key = reader.readString();
                    if ("~~%%!!".equals(key)) {
                        break;
                    }
                    long value = reader.readInt64();
                    longs.put(key, value);
                }
            }
        } catch (Exception e) {
            Logger.warn("Error reading from " + file, e);
            if (e instanceof InvalidProtocolBufferException) {
                // The file can't be used. Delete it.
                //noinspection EmptyCatchBlock
                try {
                    file.delete();
                } catch (Exception trySilently) {
                }
            }
        } finally {
            Closeables.closeQuietly(ins);
        }
    }

    /**
     * Narrowing cast keeps only the low 32 bits. For example, 4294967297 is returned as 1.
     */
    public final synchronized int a(String name, int defaultValue) {
        Long longVal = longs.get(name);
        if (longVal == null) {
            return defaultValue;
        }
        return (int) longVal.longValue();
    }

    public final synchronized long a(String name, long defaultValue) {
        Long value = longs.get(name);
        return value == null ? defaultValue : value.longValue();
    }

    /**
     * Puts change the live maps at once, so getters see them before apply(). apply() only
     * schedules the disk write. commit() does not wait and always returns true.
     */
    public final SharedPreferences.Editor a() {
        return new SharedPreferences.Editor() {
            public final void apply() {
                p.this.editCount.incrementAndGet();
                // Schedule a single delayed write for all pending edits.
                if (p.this.writeScheduled.compareAndSet(false, true)) {
                    BackgroundThread.postDelayed(new Runnable() {
                        public final void run() {
                            p.this.writeScheduled.set(false);
                            p.this.writeTask.run();
                        }
                    }, 100L);
                }
            }

            public final SharedPreferences.Editor clear() {
                synchronized (p.this) {
                    p.this.strings.clear();
                    p.this.longs.clear();
                }
                return this;
            }

            public final boolean commit() {
                apply();
                return true;
            }

            public final SharedPreferences.Editor putBoolean(String key, boolean value) {
                synchronized (p.this) {
                    p.this.longs.put(key, value ? 1L : 0L);
                }
                return this;
            }

            public final SharedPreferences.Editor putFloat(String key, float value) {
                synchronized (p.this) {
                    // Stores the float's bit pattern, not its value. For example, 1.0f becomes
                    // 1065353216 when read back through the long getters.
                    p.this.longs.put(key, (long) Float.floatToIntBits(value));
                }
                return this;
            }

            public final SharedPreferences.Editor putInt(String key, int value) {
                synchronized (p.this) {
                    p.this.longs.put(key, (long) value);
                }
                return this;
            }

            public final SharedPreferences.Editor putLong(String key, long value) {
                synchronized (p.this) {
                    p.this.longs.put(key, value);
                }
                return this;
            }

            public final SharedPreferences.Editor putString(String key, String value) {
                synchronized (p.this) {
                    p.this.strings.put(key, value);
                }
                return this;
            }

            public final SharedPreferences.Editor putStringSet(String key, Set<String> values) {
                throw new UnsupportedOperationException();
            }

            // A key can sit in both maps (putString and putInt with one name), so it is removed
            // from each.
            public final SharedPreferences.Editor remove(String key) {
                synchronized (p.this) {
                    p.this.strings.remove(key);
                    p.this.longs.remove(key);
                }
                return this;
            }
        };
    }

    public final synchronized String a(String name, String defaultVal) {
        String found = strings.get(name);
        return found != null ? found : defaultVal;
    }

    /**
     * True if the key holds either a string or a number.
     */
    public final synchronized boolean a(String name) {
        return strings.containsKey(name) || longs.containsKey(name);
    }
}
