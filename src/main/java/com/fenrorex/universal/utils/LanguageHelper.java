/*
 * Holds one process-wide map of Language entries keyed by id, parsed from a JSON file in the app
 * cache directory. When the file is absent, it is copied there first from a bundled asset of the
 * same name. getLanguage() loads lazily through loadLanguages, readLanguages and copyAssetToCache,
 * and loads again whenever the map is null, empty or flagged stale. configChanged() reloads
 * immediately and then broadcasts an Intent so that receivers can query again. The constructor
 * performs the first load, so an instance returned by build() already holds data whenever the file
 * parses.
 */
package com.fenrorex.universal.utils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.fenrorex.universal.entity.language.LangBean;
import com.fenrorex.universal.entity.language.Language;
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

class LanguageHelper {

    private static volatile LanguageHelper instance;
    private Context context;
    private SparseArray<Language> languages;
    /**
     * Stale marker set by configChanged(); getLanguage() reloads while it is true and resets it
     * with compareAndSet.
     */
    private AtomicBoolean reloadPending = new AtomicBoolean(false);

    /**
     * Double-checked lazy initialisation on the volatile field under this class's monitor. The
     * first Context passed in is the one kept, and later arguments are ignored until destroy().
     */
    public static LanguageHelper build(Context context) {
        if (instance == null) {
            synchronized (LanguageHelper.class) {
                if (instance == null) {
                    instance = new LanguageHelper(context);
                }
            }
        }
        return instance;
    }

    private LanguageHelper(Context context) {
        this.context = context;
        getLanguage();
    }

    /**
     * Drops only the static reference; the next build() creates a new helper, which loads the file
     * again.
     */
    public void destroy() {
        instance = null;
    }

    public void configChanged() {
        // The flag survives the direct load below, so the next getLanguage() call reloads once
        // more before clearing it.
        reloadPending.set(true);
        languages = loadLanguages();
        Intent intent = new Intent("com.fenrorex.universal.LanguageConfigChange");
        // The Intent is sent after the field holds the reloaded map.
        context.sendBroadcast(intent);
    }

    public SparseArray<Language> getLanguage() {
        // An empty map counts as unloaded, so the file is retried on every call until it yields at
        // least one entry.
        if (languages == null || languages.size() <= 0 || reloadPending.get()) {
            reloadPending.compareAndSet(true, false);
            languages = loadLanguages();
        }
        return languages;
    }

    private SparseArray<Language> loadLanguages() {
        File cache = new File(context.getCacheDir(), "mono_language_config.json");
        List<Language> languages = readLanguages(cache);
        // A failed read or an empty list keeps the previous map, so languages that were loaded
        // earlier survive a broken file. Example: ids 1, 2, 2 produce two entries, and the second
        // id 2 overwrites the first.
        if (languages != null && languages.size() > 0) {
            this.languages = new SparseArray<>();
            for (Language language : languages) {
                if (language != null) {
                    this.languages.put(language.getId(), language);
                }
            }
        }
        return this.languages;
    }

    /**
     * Returns null when nothing has loaded or when no entry has this id.
     */
    public Language getLanguage(int key) {
        SparseArray<Language> languages = getLanguage();
        return languages != null ? languages.get(key) : null;
    }

    /**
     * Copies the asset into the cache directory in 4096-byte chunks, replacing any existing
     * content, and returns the file only when the copy completed.
     */
    private File copyAssetToCache() {
        InputStream is = null;
        OutputStream os = null;
        File out = null;
        boolean result = false;
        try {
            is = context.getResources().getAssets().open("mono_language_config.json");
            out = new File(context.getCacheDir(), "mono_language_config.json");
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
        // On failure, a null is returned and the caller then reads no languages.
        if (!result && out != null) {
            out.delete();
        }
        return result ? out : null;
    }

    /**
     * Seeds the cache file from the asset when it is missing. IO and JSON parse errors are printed
     * and give a null result, which makes loadLanguages keep its previous map.
     */
    private List<Language> readLanguages(File cache) {
        List<Language> languages = null;
        InputStream is = null;
        try {
            if (!cache.exists()) {
                cache = copyAssetToCache();
                if (cache == null) {
                    return languages;
                }
            }
            is = new FileInputStream(cache);
            Reader reader = new InputStreamReader(is);
            LangBean bean = GsonFactory.getGson().fromJson(reader, LangBean.class);
            if (bean != null) {
                languages = bean.getLanguage();
            }
            // The reader closes is too; the finally block covers the paths where an exception
            // skipped this line.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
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
        return languages;
    }

}
