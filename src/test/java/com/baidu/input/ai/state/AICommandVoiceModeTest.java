package com.baidu.input.ai.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.InstructionPresenter;
import com.baidu.input.ai.utils.AssistantConst;
import com.baidu.input.db.greendao.DbManager;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.FightVoiceManager;
import com.baidu.input.pub.Global;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AICommandVoiceModeTest {

    @Test
    public void aWakeUpWithoutANetworkOpensTheAssistantInItsNoNetworkStateAndGoesBackToListening() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ReflectionHelpers.setStaticField(Global.class, "assistantManager", null);
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        IAIVoiceMode wakeUp = ime.getAiWakeUpVoiceMode();
        assertSame(wakeUp, ime.getCurrentVoiceMode());

        // The wake word heard: command mode listens, the stand-in engine hears no speech
        ReflectionHelpers.callInstanceMethod(wakeUp, "onWakeUp");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertSame(wakeUp, ime.getCurrentVoiceMode());
        View overlay = ReflectionHelpers.getField(Global.getAssistantManager(), "fragment");
        assertTrue(overlay.isShown());
        TextView answer = overlay.findViewById(R.id.showContentText);
        assertEquals(AssistantConst.getMessage(8), answer.getText().toString());

        overlay.findViewById(R.id.title_close).performClick();
        for (int i = 0; i < 50 && Global.getAssistantManager().isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(Global.getAssistantManager().isShowing());
        assertTrue(overlay.getParent() == null);
    }

    @Test
    public void aSentMemoOfAnUnknownContentTypeIsTypedWhole() throws Exception {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        DbManager.getInstance().getDaoSession().getVoiceMemoBeanDao().deleteAll();
        new VoiceMemoBeanManager().insertMemo("wifi", "guest 12345678", 0);
        InstructionBean bean = new Gson().fromJson("{\"intent\":\"SEND_MEMO\",\"status\":\"satisfy\","
                + "\"detail\":{\"contentType\":\"password\",\"position\":\"fo\",\"digit\":\"3\"}}", InstructionBean.class);
        IInstructionInterpreter.Instruction instruction = ReflectionHelpers.callInstanceMethod(new InstructionPresenter(),
                "interpretInstruction", ClassParameter.from(String.class, "send my wifi memo"),
                ClassParameter.from(InstructionBean.class, bean));

        ReflectionHelpers.callInstanceMethod(ime.getAiCommandVoiceMode(), "dispatchInstruction",
                ClassParameter.from(IInstructionInterpreter.Instruction.class, instruction));
        for (int i = 0; i < 50 && host.field.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("guest 12345678", host.field.getText().toString());
    }

    @Test
    public void aNumberSearchWithoutANameShowsNoResultOnTheAssistant() throws Exception {
        ReflectionHelpers.setStaticField(Global.class, "assistantManager", null);
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        TextFieldHost.giveWindowToken(ime);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        InstructionBean bean = new Gson().fromJson("{\"intent\":\"FIND_NUMBER\",\"status\":\"satisfy\","
                + "\"slots\":{\"city\":[\"Beijing\"]}}", InstructionBean.class);
        IInstructionInterpreter.Instruction instruction = ReflectionHelpers.callInstanceMethod(new InstructionPresenter(),
                "interpretInstruction", ClassParameter.from(String.class, "find the number"),
                ClassParameter.from(InstructionBean.class, bean));

        ReflectionHelpers.callInstanceMethod(ime.getAiCommandVoiceMode(), "dispatchInstruction",
                ClassParameter.from(IInstructionInterpreter.Instruction.class, instruction));
        ShadowLooper.idleMainLooper();

        View overlay = ReflectionHelpers.getField(Global.getAssistantManager(), "fragment");
        TextView answer = overlay.findViewById(R.id.showContentText);
        assertEquals(ime.getString(R.string.findnumber_interpreter_right_no_result), answer.getText().toString());
    }

    @Test
    public void switchingFightModeOnEndsTheTranslateModeAndTellsTheLanguageListeners() throws Exception {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        InstructionBean bean = new Gson().fromJson("{\"intent\":\"OPEN_DOUTU\",\"status\":\"satisfy\"}",
                InstructionBean.class);
        IInstructionInterpreter.Instruction instruction = ReflectionHelpers.callInstanceMethod(new InstructionPresenter(),
                "interpretInstruction", ClassParameter.from(String.class, "open doutu"),
                ClassParameter.from(InstructionBean.class, bean));
        FightVoiceManager.setFightMode(false);
        TranslateManager.getInstance().setTranslateMode(1);
        List<IEvent> heard = new ArrayList<>();
        IPostEvent listener = heard::add;
        InnerEventBus.getInstance().register(listener, LangChangeEvent.class, false, 0, ThreadMode.PostThread);
        try {
            ReflectionHelpers.callInstanceMethod(ime.getAiCommandVoiceMode(), "dispatchInstruction",
                    ClassParameter.from(IInstructionInterpreter.Instruction.class, instruction));
            ShadowLooper.idleMainLooper();
        } finally {
            InnerEventBus.getInstance().unregister(listener, LangChangeEvent.class);
            FightVoiceManager.setFightMode(false);
        }

        assertEquals(0, TranslateManager.getInstance().getTranslateMode());
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof LangChangeEvent);
    }

    @Test
    public void aCommandRoundKeepsTheActiveTranslationUntilItStops() {
        TextFieldHost host = new TextFieldHost();
        ImeService ime = host.startInput(Robolectric.buildService(ImeService.class).create().get());
        TranslateManager.getInstance().startTranslate(null, "sn");

        ime.startAIVoiceMode(ime.getAiCommandVoiceMode());
        assertTrue(TranslateManager.getInstance().isActive());

        ime.stopAIVoiceMode();
        assertFalse(TranslateManager.getInstance().isActive());
    }
}
