/*
 * Loads per-provider KeyConfig entries from a JSON file in the cache directory, which is seeded
 * from a bundled asset of the same name when absent. Their credentials are decrypted before being
 * cached in a process-wide map keyed by provider. getConfig() drives the path loadConfigs,
 * readConfigs, decryptConfigs, decryptConfig, decryptKey and then Security.INSTANCE.decryptAES, so
 * the map holds the decrypted copies built here rather than the parsed beans. configChanged()
 * forces a reload and broadcasts an Intent; the flag it sets also makes the next getConfig() read
 * the file once more. The singleton keeps the Context passed to the first build().
 */
package com.fenrorex.universal.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenrorex.universal.entity.key.Key;
import com.fenrorex.universal.entity.key.KeyBean;
import com.fenrorex.universal.entity.key.KeyConfig;
import com.fenrorex.universal.gson.GsonFactory;
import com.fenrorex.universal.secure.Security;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class KeyHelper {

    private static volatile KeyHelper instance;
    private Context context;
    private SparseArray<KeyConfig> configs;
    /**
     * Stale marker: getConfig() reloads while it is true and resets it with compareAndSet.
     */
    private AtomicBoolean reloadPending = new AtomicBoolean(false);

    /**
     * Double-checked lazy creation, locking on LanguageHelper's class object, so building this
     * helper contends with the other helpers that use the same monitor. Only the first Context
     * passed in is retained.
     */
    public static KeyHelper build(Context context) {
        if (instance == null) {
            synchronized (LanguageHelper.class) {
                if (instance == null) {
                    instance = new KeyHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The eager load means that file reading and all decryption run inside the first build() call.
     */
    private KeyHelper(Context context) {
        this.context = context;
        getConfig();
    }

    /**
     * Clears only the static reference; a later build() creates a new helper that reads and
     * decrypts everything again.
     */
    public void destroy() {
        instance = null;
    }

    public void configChanged() {
        // Because this stays true after the load below, the next getConfig() reloads once more and
        // only then clears it.
        reloadPending.set(true);
        configs = loadConfigs();
        Intent intent = new Intent("com.fenrorex.universal.KeyConfigChange");
        context.sendBroadcast(intent);
    }

    public SparseArray<KeyConfig> getConfig() {
        // An empty map is treated as unloaded, so each call retries reading and decryption until
        // at least one entry survives.
        if (configs == null || configs.size() <= 0 || reloadPending.get()) {
            reloadPending.compareAndSet(true, false);
            configs = loadConfigs();
        }
        return configs;
    }

    private SparseArray<KeyConfig> loadConfigs() {
        File cache = new File(context.getCacheDir(), "mono_key_config.json");
        List<KeyConfig> flags = readConfigs(cache);
        // A null or empty result leaves the previous map in place. Two entries with the same
        // provider collapse into one, and the later entry wins.
        if (flags != null && flags.size() > 0) {
            this.configs = new SparseArray<>();
            for (KeyConfig flag : flags) {
                // Null items arrive here when the parsed list contained null entries, because
                // decryptConfigs keeps them in position.
                if (flag != null) {
                    this.configs.put(flag.getProvider(), flag);
                }
            }
        }
        return this.configs;
    }

    /**
     * Returns null if nothing has loaded or if no entry has this provider.
     */
    public KeyConfig getConfig(int key) {
        SparseArray<KeyConfig> configs = getConfig();
        return configs != null ? configs.get(key) : null;
    }

    /**
     * Streams the asset into the cache file 4096 bytes at a time, overwriting existing content; a
     * partly written file is deleted on failure.
     */
    private File copyAssetToCache() {
        InputStream is = null;
        OutputStream os = null;
        File out = null;
        boolean result = false;
        try {
            is = context.getResources().getAssets().open("mono_key_config.json");
            out = new File(context.getCacheDir(), "mono_key_config.json");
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
        // On a null return, readConfigs stops early and reports no configs.
        if (!result && out != null) {
            out.delete();
        }
        return result ? out : null;
    }

    private List<KeyConfig> readConfigs(File cache) {
        List<KeyConfig> configs = null;
        InputStream is = null;
        try {
            if (!cache.exists()) {
                cache = copyAssetToCache();
            }
            // This check comes after the if block, so it returns null only when the asset copy
            // failed; an existing cache file always proceeds to parsing.
            if (cache == null) {
                return configs;
            }
            is = new FileInputStream(cache);
            Reader reader = new InputStreamReader(is);
            KeyBean bean = GsonFactory.getGson().fromJson(reader, KeyBean.class);
            if (bean != null) {
                // The parsed entries are swapped for decrypted copies. A null or empty key list
                // gives null here, so loadConfigs keeps the previous map.
                configs = decryptConfigs(bean.getKey());
            }
            // Closing the reader closes is as well; the finally block covers the paths where
            // parsing threw before this line.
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
        return configs;
    }

    /**
     * Keeps positions intact: a null input entry becomes a null output entry rather than being
     * dropped. For example, [A, null, B] yields three items with null in the middle. Returns null,
     * not an empty list, for null or empty input.
     */
    private List<KeyConfig> decryptConfigs(List<KeyConfig> configs) {
        List<KeyConfig> list = null;
        int len = configs == null ? 0 : configs.size();
        if (len > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                list.add(decryptConfig(configs.get(i)));
            }
        }
        return list;
    }

    /**
     * The provider is copied unchanged, and each of the four Key fields is decrypted
     * independently; a null field stays null on the copy.
     */
    private KeyConfig decryptConfig(KeyConfig config) {
        KeyConfig keyConfig = null;
        if (config != null) {
            keyConfig = new KeyConfig();
            keyConfig.setProvider(config.getProvider());
            keyConfig.setRecognizer(decryptKey(config.getRecognizer()));
            keyConfig.setSynthesis(decryptKey(config.getSynthesis()));
            keyConfig.setTranslate(decryptKey(config.getTranslate()));
            keyConfig.setOcr(decryptKey(config.getOcr()));
        }
        return keyConfig;
    }

    // Each value is AES-decrypted with the entry's pdk; without a pdk the key stays empty
    private Key decryptKey(Key key) {
        Key k = null;
        if (key != null) {
            k = new Key();
            String pdk = key.getPdk();
            // appid, key and secret are each decrypted only when they are non-empty; otherwise
            // that field stays unset on the new Key. The pdk itself is never set on the returned
            // Key.
            if (!TextUtils.isEmpty(pdk)) {
                String appid = key.getAppid();
                if (!TextUtils.isEmpty(appid)) {
                    k.setAppid(decrypt(pdk, appid));
                }
                String k2 = key.getKey();
                if (!TextUtils.isEmpty(k2)) {
                    k.setKey(decrypt(pdk, k2));
                }
                String secret = key.getSecret();
                if (!TextUtils.isEmpty(secret)) {
                    k.setSecret(decrypt(pdk, secret));
                }
            }
        }
        return k;
    }

    /**
     * The argument order flips here: decryptAES receives the ciphertext first and the pdk second.
     */
    private String decrypt(String pdk, String secret) {
        return Security.INSTANCE.decryptAES(secret, pdk);
    }

}
