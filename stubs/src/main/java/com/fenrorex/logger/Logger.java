/*
 * Stand-in for com.fenrorex.logger.Logger, the maker's logging library, which no registry serves.
 * Only the members the library calls: d/i/w/e, init(tag) and its chainable settings. Each line goes
 * to android.util.Log and, at or above writeLevel, to one file a day (yyyy-MM-dd.log) under writePath.
 */
package com.fenrorex.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger {
    private static final Settings settings = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        settings.tag = tag;
        return settings;
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    private static void log(int level, Throwable throwable, String message, Object... args) {
        String text = args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
        if (throwable != null) {
            text = text + " : " + Log.getStackTraceString(throwable);
        }
        Log.println(level, settings.tag, text);
        if (level >= settings.writeLevel) {
            write(level, text);
        }
    }

    private static synchronized void write(int level, String text) {
        File dir = settings.writePath != null ? new File(settings.writePath)
                : new File(android.os.Environment.getExternalStorageDirectory(), "fenrorex/cache/.logger");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log";
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (Writer writer = new FileWriter(new File(dir, name), true)) {
            writer.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, level - 2))) + "/" + settings.tag + ": " + text + "\n");
        } catch (IOException ignored) {
            // a log line that can't be written is dropped
        }
    }

    public static final class Settings {
        private String tag = "Logger";
        private int writeLevel = Log.INFO;
        private String writePath;

        public Settings showThreadInfo(boolean show) {
            return this;
        }

        public Settings methodCount(int count) {
            return this;
        }

        public Settings showBorder(boolean show) {
            return this;
        }

        public Settings writeLevel(int level) {
            writeLevel = level;
            return this;
        }

        public Settings writePath(String path) {
            writePath = path;
            return this;
        }
    }
}
