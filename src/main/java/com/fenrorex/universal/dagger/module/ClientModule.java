/*
 * Provides the library's main services as singletons, built from the Context passed to its
 * constructor: a new Translate on that context, the language table loaded through ConfigUtils with
 * it, and the existing INSTANCE objects of Recorder, Recognition and Synthesis, which do not use
 * the context at all.
 */
package com.fenrorex.universal.dagger.module;

import android.content.Context;
import android.util.SparseArray;

import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.record.Recorder;
import com.fenrorex.universal.speech.Recognition;
import com.fenrorex.universal.speech.Synthesis;
import com.fenrorex.universal.translate.Translate;
import com.fenrorex.universal.utils.ConfigUtils;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Client module.
 */
@Module
public class ClientModule {
    private Context context;

    public ClientModule(Context context) {
        this.context = context;
    }

    @Singleton
    @Provides
    public Translate provideTranslate() {
        return new Translate(context);
    }

    @Singleton
    @Provides
    public Recorder provideRecorder() {
        return Recorder.INSTANCE;
    }

    @Singleton
    @Provides
    public Recognition provideRecognition() {
        return Recognition.INSTANCE;
    }

    @Singleton
    @Provides
    public Synthesis provideSynthesis() {
        return Synthesis.INSTANCE;
    }

    @Singleton
    @Provides
    public SparseArray<Language> provideLanguages() {
        // The SparseArray maps int keys to Language entries; under @Singleton a component loads
        // this table once and reuses it rather than calling ConfigUtils again.
        return ConfigUtils.INSTANCE.getLanguages(context);
    }
}
