package com.baidu.input;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceMemoEditActivityTest {

    @Test
    public void anExistingMemoOpensWithItsPhraseAndSentence() {
        long id = new VoiceMemoBeanManager().insertMemo("home", "12 Park Road", 0);

        VoiceMemoEditActivity edit = Robolectric.buildActivity(VoiceMemoEditActivity.class,
                new Intent().putExtra("key_id", id)).setup().get();

        assertEquals("home", ((EditText) edit.findViewById(R.id.input_trigger_phrase_et)).getText().toString());
        assertEquals("12 Park Road", ((EditText) edit.findViewById(R.id.input_sentence_et)).getText().toString());
    }
}
