package com.baidu.input.ime.front.recognition;

import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the verification codes, web addresses, e-mail addresses and phone numbers in a text.
 */
public class RecognitionManager {

    private static volatile RecognitionManager instance;

    private final AbsRegexRecognition[] recognitions;

    private RecognitionManager(Context context) {
        recognitions = new AbsRegexRecognition[] {
            new VerificationRecognition(context),
            new WebUrlRecognition(context),
            new AbsRegexRecognition(Patterns.EMAIL_ADDRESS, SymbolData.SymbolType.EMAIL, 1, context) {
            },
            new AbsRegexRecognition(Patterns.PHONE, SymbolData.SymbolType.TELPHONE, 3, context) {
            },
        };
    }

    public static RecognitionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RecognitionManager.class) {
                if (instance == null) {
                    instance = new RecognitionManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A symbol overlapping one of a more visible type is dropped. The symbols come in text order;
     * the best match is the most visible one. Null when nothing is found.
     */
    public SymbolResult recognize(String text) {
        List<SymbolData> found = new ArrayList<>();
        for (AbsRegexRecognition recognition : recognitions) {
            SymbolData[] datas = recognition.recognize(text);
            if (datas != null) {
                Collections.addAll(found, datas);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        Collections.sort(found, SymbolData.visibilityOrder);
        List<SymbolData> kept = new ArrayList<>();
        for (SymbolData data : found) {
            boolean overlapped = false;
            for (SymbolData other : kept) {
                if (data.overlaps(other) || other.overlaps(data)) {
                    overlapped = true;
                    break;
                }
            }
            if (!overlapped) {
                kept.add(data);
            }
        }
        SymbolData best = kept.get(0);
        Collections.sort(kept, SymbolData.startOrder);
        return new SymbolResult(kept, best);
    }
}
