/*
 * Gson-mapped whitelist entry for scene interactions. It adds an array of ctrid values,
 * interaction and action codes, a link and nested bar_array entries of its own type to the
 * WhiteListBean fields. The nested FinishComposingAction turns a type and order pair into one of
 * three behaviors run on recognized text: commit it, commit it and send a key, or open a search
 * URL built from a template.
 */
package com.baidu.input.ime.voicerecognize.voicecand;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.SearchUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 支持的点击等行为的白名单实体类
 * 
 */
public class VoiceSceneWhiteListBean extends WhiteListBean{
    /**
     * Read from the same ctrid key that the address bean maps to a single Integer; here it is an
     * array.
     */
    @SerializedName("ctrid")
    private int[] ctrids;
    /**
     * Primitive, so a missing JSON value leaves 0 and the boxed getter never returns null.
     */
    @SerializedName("interaction")
    private int interaction;
    @SerializedName("action")
    private int action;
    @SerializedName("link")
    private String link;
    /**
     * Entries nest recursively, each parsed as a full VoiceSceneWhiteListBean.
     */
    @SerializedName("bar_array")
    private List<VoiceSceneWhiteListBean> barArray;

    public int[] getCtrids() {
        return ctrids;
    }

    public Integer getInteraction() {
        return interaction;
    }

    public Integer getAction() {
        return action;
    }

    public String getLink() {
        return link;
    }

    public List<VoiceSceneWhiteListBean> getBarArray() {
        return barArray;
    }

    @Override
    public String toString() {
        return "VoiceSceneWhiteListBean{" +
                "ctrid=" + Arrays.toString(ctrids) +
                ", rText='" + getRText() + '\'' +
                ", interaction=" + interaction +
                ", action='" + action + '\'' +
                ", style=" + getStyle() +
                ", sText='" + getSText() + '\'' +
                ", screen= " + getScreen() +
                '}';
    }

    /**
     * 点击事件bean
     *
     */
    public static class FinishComposingAction {

        /**
         * Source type, which is 1 or 3 when built through create; it picks the search source in
         * case 3.
         */
        private final int mType;
        /**
         * The order passed to create; values 1, 2 and 3 select a behavior and any other value does
         * nothing.
         */
        private final int actionType;
        private final String searchTemplate;

        private FinishComposingAction(int type, int actionType, String searchTemplate) {
            this.mType = type;
            this.actionType = actionType;
            this.searchTemplate = searchTemplate;
        }

        public void performAction(CharSequence text) {
            switch (actionType) {
                case 1: {
                    if(Global.imeService != null && Global.imeService.getCurrentInputConnection() != null){
                        // Null or empty text commits an empty string, so the connection still
                        // receives a commit.
                        if (!TextUtils.isEmpty(text)) {
                            Global.imeService.getCurrentInputConnection().commitText(text, 1);
                        } else {
                            Global.imeService.getCurrentInputConnection().commitText("", 1);
                        }
                    }
                    break;
                }

                case 2: {
                    if(Global.imeService != null) {
                        if(Global.imeService.getCurrentInputConnection() != null) {
                            if (!TextUtils.isEmpty(text)) {
                                Global.imeService.getCurrentInputConnection().commitText(text, 1);
                            } else {
                                Global.imeService.getCurrentInputConnection().commitText("", 1);
                            }
                        }

                        // Key 39 is sent whenever the IME service exists, even when there is no
                        // input connection to commit to.
                        Global.imeService.inputEventHandler.handleKey(39);
                    }

                    break;
                }

                case 3: {
                    String template  = searchTemplate;
                    String text2Use = !TextUtils.isEmpty(text) ? Global.urlEncode(text.toString()) : "";
                    // Every ** in the template is replaced by the URL-encoded text, and empty text
                    // turns the marker into an empty string. A template without ** is used
                    // unchanged. Example: for template q=** and text hi, the URL is q= followed by
                    // urlEncode of hi.
                    String tempUrl =  template.indexOf("**") > -1 ? template.replace("**", text2Use) : template;
                    CSrc.SubdivisionSource source = null;
                    if (mType == 3) {//搜索面板
                        source = CSrc.SubdivisionSource.VOICE_SEARCH_PANEL;
                    } else if(mType == 1) {//语音条
                        source = CSrc.SubdivisionSource.VOICE_SEARCH_BAR;
                    }
                    CSrc csrc = new CSrc(source, CSrc.InputType.AUTO);
                    String url = SearchUtils.formatSearchUrl(tempUrl, csrc);
                    IntentManager.startTarget(Global.imeService, (byte) 91, url);
                    break;
                }
                default:
                    break;
            }
        }

        public static FinishComposingAction create(int type, int order, String searchUrl) {
            // Returns null for order -1 or any type other than 1 and 3, so callers must check the
            // result.
            if (order == -1 || (type != 1
                    && type != 3)) {
                return null;
            }
            return new FinishComposingAction(type, order, searchUrl);
        }
    }
}
