/*
 * Keeps one process-wide, lazily built map of Flag entries keyed by id, read from a JSON file in
 * the app cache directory. When that file is missing, it is first seeded from a bundled asset with
 * the same name. getFlag() is the read path: it calls loadFlags, which calls readFlags, which
 * calls copyAssetToCache when needed, and it reloads whenever the map is null, empty or marked
 * stale. configChanged() forces a reload and then broadcasts an Intent so that listeners can query
 * again. The constructor performs the first load, so build() returns an instance that is already
 * populated whenever the file parses.
 */
package com.fenrorex.universal.utils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.fenrorex.universal.entity.flag.Flag;
import com.fenrorex.universal.entity.flag.FlagBean;
import com.fenrorex.universal.gson.GsonFactory;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class FlagHelper {

    private static volatile FlagHelper instance;
    private Context context;
    private SparseArray<Flag> flags;
    /**
     * Marks the cached map as stale; getFlag() reloads while this is true and clears it with
     * compareAndSet.
     */
    private AtomicBoolean reloadPending = new AtomicBoolean(false);

    /**
     * Double-checked lazy creation on the volatile field, locking on LanguageHelper's class
     * object. Only the first caller's Context is kept; later calls ignore their argument until
     * destroy() drops the instance.
     */
    public static FlagHelper build(Context context) {
        if (instance == null) {
            synchronized (LanguageHelper.class) {
                if (instance == null) {
                    instance = new FlagHelper(context);
                }
            }
        }
        return instance;
    }

    private FlagHelper(Context context) {
        this.context = context;
        getFlag();
    }

    /**
     * Only the static reference is cleared, so the next build() constructs a fresh helper, which
     * reads the cache file again.
     */
    public void destroy() {
        instance = null;
    }

    public void configChanged() {
        // The flag is still true after the direct load below, so the next getFlag() call reads the
        // file once more before clearing it.
        reloadPending.set(true);
        flags = loadFlags();
        // The broadcast is sent only after the field holds the newly loaded map.
        Intent intent = new Intent("com.fenrorex.universal.FlagConfigChange");
        context.sendBroadcast(intent);
    }

    public SparseArray<Flag> getFlag() {
        // A map that loaded but came out empty counts as missing, so every call retries the file
        // until at least one entry is read.
        if (flags == null || flags.size() <= 0 || reloadPending.get()) {
            reloadPending.compareAndSet(true, false);
            flags = loadFlags();
        }
        return flags;
    }

    private SparseArray<Flag> loadFlags() {
        File cache = new File(context.getCacheDir(), "mono_flag_config.json");
        List<Flag> flags = readFlags(cache);
        // When reading fails or yields an empty list, the previous map is left in place and
        // returned, so a bad file never wipes flags that were already loaded. Example: entries
        // with ids 3, 7, 7 give a map of two entries, and the later id 7 replaces the earlier one.
        if (flags != null && flags.size() > 0) {
            this.flags = new SparseArray<>();
            for (Flag flag : flags) {
                if (flag != null) {
                    this.flags.put(flag.getId(), flag);
                }
            }
        }
        return this.flags;
    }

    /**
     * Returns null when nothing has ever loaded or when no entry has this id.
     */
    public Flag getFlag(int key) {
        SparseArray<Flag> flags = getFlag();
        return flags != null ? flags.get(key) : null;
    }

    /**
     * Copies the asset into the cache directory in 4096-byte chunks, overwriting any existing
     * file, and returns that file only if the whole copy succeeded.
     */
    private File copyAssetToCache() {
        InputStream is = null;
        OutputStream os = null;
        File out = null;
        boolean result = false;
        try {
            is = context.getResources().getAssets().open("mono_flag_config.json");
            out = new File(context.getCacheDir(), "mono_flag_config.json");
            if (!out.exists()) {
                out.createNewFile();
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
                os.flush();
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null on any IO failure; readFlags then returns null.
        if (!result && out != null) {
            out.delete();
        }
        return result ? out : null;
    }

    /**
     * Returns null when the asset copy fails, or when reading or JSON parsing throws; the error is
     * only printed. The list comes from the bean's getLanguage accessor.
     */
    private List<Flag> readFlags(File cache) {
        List<Flag> flags = null;
        InputStream is = null;
        try {
            if (!cache.exists()) {
                cache = copyAssetToCache();
                if (cache == null) {
                    return null;
                }
            }
            is = new FileInputStream(cache);
            Reader reader = new InputStreamReader(is);
            FlagBean bean = GsonFactory.getGson().fromJson(reader, FlagBean.class);
            if (bean != null) {
                flags = bean.getLanguage();
            }
            // Closing the reader also closes is; the finally block closes is again for the paths
            // where an exception skipped this line.
            reader.close();
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flags;
    }

}
