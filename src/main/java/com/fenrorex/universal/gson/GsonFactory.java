package com.fenrorex.universal.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson instances for the library: one shared instance, or a new one for a caller that keeps its own.
 */
public final class GsonFactory {
    private static final Gson GSON = newGson();

    private GsonFactory() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson newGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
