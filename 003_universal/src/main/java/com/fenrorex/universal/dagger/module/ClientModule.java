/*
 * Provides client objects built from one stored Context. Each provideTranslate call builds a new
 * Translate on that Context. The recorder, recognition and synthesis providers return their
 * classes' INSTANCE fields. provideLanguages asks ConfigUtils for the language table, which is
 * keyed by int.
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

public class ClientModule {

    private Context context;

    public ClientModule(Context context) {
        this.context = context;
    }

    /**
     * Returns a fresh Translate on every call, so callers share one only if they keep it.
     */
    public Translate provideTranslate() {
        return new Translate(context);
    }

    public Recorder provideRecorder() {
        return Recorder.INSTANCE;
    }

    public Recognition provideRecognition() {
        return Recognition.INSTANCE;
    }

    public Synthesis provideSynthesis() {
        return Synthesis.INSTANCE;
    }

    public SparseArray<Language> provideLanguages() {
        return ConfigUtils.INSTANCE.getLanguages(context);
    }
}
