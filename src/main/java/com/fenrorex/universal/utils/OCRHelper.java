/*
 * Keeps one process-wide map of OCRConfig entries keyed by getLangId(), read from a JSON file in
 * the cache directory. When the file is absent, it is first filled from a bundled asset of the
 * same name. getConfig() loads lazily through loadConfigs, readConfigs and copyAssetToCache, and
 * loads again whenever the map is null, empty or flagged stale. configChanged() reloads at once
 * and then broadcasts an Intent. The constructor does the first load, so build() hands back a
 * populated helper whenever the file parses.
 */
package com.fenrorex.universal.utils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.fenrorex.universal.entity.ocr.OCRBean;
import com.fenrorex.universal.entity.ocr.OCRConfig;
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

class OCRHelper {

    private static volatile OCRHelper instance;
    private Context context;
    private SparseArray<OCRConfig> ocrConfigs;
    /**
     * Stale marker: set by configChanged(), and cleared by getConfig() with compareAndSet when it
     * reloads.
     */
    private AtomicBoolean reloadPending = new AtomicBoolean(false);

    /**
     * Double-checked lazy creation that locks on LanguageHelper's class object. Only the first
     * Context passed in is stored, and later arguments are ignored until destroy().
     */
    public static OCRHelper build(Context context) {
        if (instance == null) {
            synchronized (LanguageHelper.class) {
                if (instance == null) {
                    instance = new OCRHelper(context);
                }
            }
        }
        return instance;
    }

    private OCRHelper(Context context) {
        this.context = context;
        getConfig();
    }

    /**
     * Clears only the static reference; the next build() constructs a new helper, which reads the
     * file again.
     */
    public void destroy() {
        instance = null;
    }

    public void configChanged() {
        // Because the flag stays set after the load below, the following getConfig() reloads one
        // more time before clearing it.
        reloadPending.set(true);
        ocrConfigs = loadConfigs();
        Intent intent = new Intent("com.fenrorex.universal.OCRConfigChange");
        context.sendBroadcast(intent);
    }

    public SparseArray<OCRConfig> getConfig() {
        // An empty map is treated like a missing one, so every call retries the file until at
        // least one config is read.
        if (ocrConfigs == null || ocrConfigs.size() <= 0 || reloadPending.get()) {
            reloadPending.compareAndSet(true, false);
            ocrConfigs = loadConfigs();
        }
        return ocrConfigs;
    }

    private SparseArray<OCRConfig> loadConfigs() {
        File cache = new File(context.getCacheDir(), "mono_ocr_config.json");
        List<OCRConfig> flags = readConfigs(cache);
        // When the read fails or the list is empty, the previous map is kept and returned. When
        // two entries share a getLangId() value, the later one wins.
        if (flags != null && flags.size() > 0) {
            this.ocrConfigs = new SparseArray<>();
            for (OCRConfig flag : flags) {
                if (flag != null) {
                    this.ocrConfigs.put(flag.getLangId(), flag);
                }
            }
        }
        return this.ocrConfigs;
    }

    /**
     * Returns null when nothing has loaded or when no config has this key.
     */
    public OCRConfig getConfig(int key) {
        SparseArray<OCRConfig> ocrConfigs = getConfig();
        return ocrConfigs != null ? ocrConfigs.get(key) : null;
    }

    /**
     * Streams the asset into the cache file in 4096-byte chunks, overwriting any existing content.
     */
    private File copyAssetToCache() {
        InputStream is = null;
        OutputStream os = null;
        File out = null;
        boolean result = false;
        try {
            is = context.getResources().getAssets().open("mono_ocr_config.json");
            out = new File(context.getCacheDir(), "mono_ocr_config.json");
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
        // A failed copy removes the partial file and returns null, so readConfigs reports no
        // configs and the cache file stays absent for the next attempt.
        if (!result && out != null) {
            out.delete();
        }
        return result ? out : null;
    }

    /**
     * The list comes from the bean's getOcr accessor. IO and JSON parse errors are printed and
     * give null, so loadConfigs keeps the previous map.
     */
    private List<OCRConfig> readConfigs(File cache) {
        List<OCRConfig> configs = null;
        InputStream is = null;
        try {
            if (!cache.exists()) {
                cache = copyAssetToCache();
                if (cache == null) {
                    return configs;
                }
            }
            is = new FileInputStream(cache);
            Reader reader = new InputStreamReader(is);
            OCRBean bean = GsonFactory.getGson().fromJson(reader, OCRBean.class);
            if (bean != null) {
                configs = bean.getOcr();
            }
            // Closing the reader also closes is; the finally block handles the paths where parsing
            // threw first.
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
        return configs;
    }

}
