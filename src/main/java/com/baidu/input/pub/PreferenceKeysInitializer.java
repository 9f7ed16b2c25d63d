/*
 * Builds a table that maps small integer indices to preference-key strings read from the app's
 * string resources. A caller creates the class with a Resources object. It then calls fillPrefKeys
 * with a SparseArray<String>, either directly or through the generic Consumer method accept, which
 * casts its argument and forwards it. The only state kept between calls is that Resources
 * reference. The target array belongs to the caller, is written in place and is not returned. One
 * complete run stores exactly one entry for each integer from 0 through 336, each holding the text
 * of its own string resource.
 */
package com.baidu.input.pub;

import android.content.res.Resources;
import android.util.SparseArray;

import com.baidu.input.R;
import com.baidu.input.common.function.Consumer;

/**
 * Implementing Consumer lets code that only knows that functional type trigger the fill. Because
 * Consumer is used without a type argument here, the array reaches accept typed as plain Object
 * and has to be cast before use.
 */
public class PreferenceKeysInitializer implements Consumer {
    /**
     * Set once by the constructor and read for every lookup. Strings are resolved each time
     * fillPrefKeys runs, not at construction, so the stored texts follow whatever configuration
     * these Resources carry at the moment of the fill.
     */
    private final Resources resources;

    /**
     * The argument is not checked. A null Resources shows up only at the first getString call
     * inside fillPrefKeys, which then throws NullPointerException before any entry has been put.
     */
    public PreferenceKeysInitializer(Resources resources) {
        this.resources = resources;
    }

    @Override
    public void accept(Object o) {
        // The cast is unchecked. An argument that is not a SparseArray fails here with
        // ClassCastException before any resource is read. A null argument passes the cast and
        // fails with NullPointerException at the first put instead, so in both cases the array
        // gets no entries.
        fillPrefKeys(((SparseArray<String>) o));
    }

    /**
     * SparseArray.put replaces the value when a key already exists. Running this twice on the same
     * array therefore still leaves one entry per index, holding the newly resolved text. Any keys
     * the caller stored outside 0 to 336 are left alone. SparseArray has no locking of its own, so
     * another thread reading the array during the fill can see it partly filled. The final
     * modifier only stops the parameter from being reassigned inside this method.
     */
    public void fillPrefKeys(final SparseArray<String> prefkeys) {
        // Every line below follows one pattern: look up a string by its generated resource id,
        // then store it under a fixed integer. The integer is the handle that any later get on the
        // array uses, so moving a resource to another index changes what that index returns. If an
        // id has no matching resource, getString throws Resources.NotFoundException. The method
        // then stops part way, with every entry before the failing line already stored and none
        // after it.
        prefkeys.put(0, resources.getString(R.string.pref_key_login));
        prefkeys.put(1, resources.getString(R.string.pref_key_general_setting));
        prefkeys.put(2, resources.getString(R.string.pref_key_virtual));
        prefkeys.put(3, resources.getString(R.string.pref_key_hard_keyboard));
        prefkeys.put(4, resources.getString(R.string.pref_key_ciku));
        prefkeys.put(5, resources.getString(R.string.pref_key_advanced_setting));
        prefkeys.put(6, resources.getString(R.string.pref_key_cloud_backup));
        prefkeys.put(7, resources.getString(R.string.pref_key_update));
        prefkeys.put(8, resources.getString(R.string.pref_key_help));
        prefkeys.put(9, resources.getString(R.string.pref_key_LANGUAGE));
        prefkeys.put(10, resources.getString(R.string.pref_key_zicifreq));
        prefkeys.put(11, resources.getString(R.string.pref_key_BHCUT));
        prefkeys.put(12, resources.getString(R.string.pref_key_wordassco));
        prefkeys.put(13, resources.getString(R.string.pref_key_emoji_on_input));
        prefkeys.put(14, resources.getString(R.string.pref_key_emoji_on_lx));
        prefkeys.put(15, resources.getString(R.string.pref_key_MMLX));
        prefkeys.put(16, resources.getString(R.string.pref_key_MOHU));
        // Indices 17 through 36 hold the twenty resources whose names end in the numbers 0 to 19,
        // in step, so each index equals 17 plus that suffix. For example, suffix 0 lands at 17,
        // suffix 5 at 22 and suffix 19 at 36. Adding a suffix 20 at index 37 would overwrite the
        // entry already stored there.
        prefkeys.put(17, resources.getString(R.string.pref_key_MH0));
        prefkeys.put(18, resources.getString(R.string.pref_key_MH1));
        prefkeys.put(19, resources.getString(R.string.pref_key_MH2));
        prefkeys.put(20, resources.getString(R.string.pref_key_MH3));
        prefkeys.put(21, resources.getString(R.string.pref_key_MH4));
        prefkeys.put(22, resources.getString(R.string.pref_key_MH5));
        prefkeys.put(23, resources.getString(R.string.pref_key_MH6));
        prefkeys.put(24, resources.getString(R.string.pref_key_MH7));
        prefkeys.put(25, resources.getString(R.string.pref_key_MH8));
        prefkeys.put(26, resources.getString(R.string.pref_key_MH9));
        prefkeys.put(27, resources.getString(R.string.pref_key_MH10));
        prefkeys.put(28, resources.getString(R.string.pref_key_MH11));
        prefkeys.put(29, resources.getString(R.string.pref_key_MH12));
        prefkeys.put(30, resources.getString(R.string.pref_key_MH13));
        prefkeys.put(31, resources.getString(R.string.pref_key_MH14));
        prefkeys.put(32, resources.getString(R.string.pref_key_MH15));
        prefkeys.put(33, resources.getString(R.string.pref_key_MH16));
        prefkeys.put(34, resources.getString(R.string.pref_key_MH17));
        prefkeys.put(35, resources.getString(R.string.pref_key_MH18));
        prefkeys.put(36, resources.getString(R.string.pref_key_MH19));
        prefkeys.put(37, resources.getString(R.string.pref_key_BIG5));
        prefkeys.put(38, resources.getString(R.string.pref_key_CORRECTED1));
        prefkeys.put(39, resources.getString(R.string.pref_key_KP_TIP_SHOW));
        prefkeys.put(40, resources.getString(R.string.pref_key_MIXENCH_SENTENCE));
        prefkeys.put(41, resources.getString(R.string.pref_key_JUZI));
        prefkeys.put(42, resources.getString(R.string.pref_key_WBPY));
        prefkeys.put(43, resources.getString(R.string.pref_key_YUNSHURU));
        prefkeys.put(44, resources.getString(R.string.pref_key_PY26LISTFILTER));
        prefkeys.put(45, resources.getString(R.string.pref_key_PortHWRecMode));
        prefkeys.put(46, resources.getString(R.string.pref_key_LandHWRecMode));
        prefkeys.put(47, resources.getString(R.string.pref_key_HWspeed));
        prefkeys.put(48, resources.getString(R.string.pref_key_HWcolorIdx));
        prefkeys.put(49, resources.getString(R.string.pref_key_HWbrush));
        prefkeys.put(50, resources.getString(R.string.pref_key_TRACEOPT1));
        prefkeys.put(51, resources.getString(R.string.pref_key_TRACEOPT2));
        prefkeys.put(52, resources.getString(R.string.pref_key_HKChooser));
        prefkeys.put(53, resources.getString(R.string.pref_key_ARROWCTRL));
        prefkeys.put(54, resources.getString(R.string.pref_key_HWLIAN));
        prefkeys.put(55, resources.getString(R.string.pref_key_T9));
        prefkeys.put(56, resources.getString(R.string.pref_key_addspace));
        prefkeys.put(57, resources.getString(R.string.pref_key_cap_first_word));
        prefkeys.put(58, resources.getString(R.string.pref_key_ENSORT));
        prefkeys.put(59, resources.getString(R.string.pref_key_AUTO_ADD_PUNC));
        prefkeys.put(60, resources.getString(R.string.pref_key_spaceVoice));
        // The calls jump from 60 to 62 here, and index 61 is filled near the end of the method.
        // SparseArray keeps its keys sorted by inserting each new one at its binary-search
        // position, whatever order the calls come in. So the order of these lines never leaves a
        // hole in the finished array; it only changes how much shifting each put causes.
        prefkeys.put(62, resources.getString(R.string.pref_key_91SYN));
        prefkeys.put(63, resources.getString(R.string.pref_key_POPICON));
        prefkeys.put(64, resources.getString(R.string.pref_key_SLIDINGSETTING));
        prefkeys.put(65, resources.getString(R.string.pref_key_showpress));
        prefkeys.put(66, resources.getString(R.string.pref_key_showdragline));
        prefkeys.put(67, resources.getString(R.string.pref_key_showhint));
        prefkeys.put(68, resources.getString(R.string.pref_key_SOFTINPUT));
        prefkeys.put(69, resources.getString(R.string.pref_key_CANDWORDSIZE));
        prefkeys.put(70, resources.getString(R.string.pref_key_VIBRATE));
        prefkeys.put(71, resources.getString(R.string.pref_key_KEYWAV));
        prefkeys.put(72, resources.getString(R.string.pref_key_SPACE2LX));
        prefkeys.put(73, resources.getString(R.string.pref_key_KEYMASK));
        prefkeys.put(74, resources.getString(R.string.pref_key_FORCE9D));
        prefkeys.put(75, resources.getString(R.string.pref_key_EXVIEW));
        prefkeys.put(76, resources.getString(R.string.pref_key_HASHARD));
        prefkeys.put(77, resources.getString(R.string.pref_key_BDT4));
        prefkeys.put(78, resources.getString(R.string.pref_key_CANDSIZE));
        prefkeys.put(79, resources.getString(R.string.pref_key_HARDINPUT));
        prefkeys.put(80, resources.getString(R.string.pref_key_DEL_BIWORDS));
        prefkeys.put(81, resources.getString(R.string.pref_key_CIKULIST));
        prefkeys.put(82, resources.getString(R.string.pref_key_impt_contact));
        prefkeys.put(83, resources.getString(R.string.pref_key_CIKUAUTOIMPORT));
        prefkeys.put(84, resources.getString(R.string.pref_key_CIKULISTCLEAN));
        prefkeys.put(85, resources.getString(R.string.pref_key_CIKUBACKUPRECOVER));
        prefkeys.put(86, resources.getString(R.string.pref_key_CLOUDOPTIMIZATION));
        prefkeys.put(87, resources.getString(R.string.pref_key_UPFREQ_5_2));
        prefkeys.put(88, resources.getString(R.string.pref_key_reset1));
        prefkeys.put(89, resources.getString(R.string.pref_key_floatwindow));
        prefkeys.put(90, resources.getString(R.string.pref_key_noti_switcher_settings));
        prefkeys.put(91, resources.getString(R.string.pref_key_shuangpin));
        prefkeys.put(92, resources.getString(R.string.pref_key_spedit2));
        prefkeys.put(93, resources.getString(R.string.pref_key_spedit6));
        // Numbered resource names here do not sit at a fixed offset from their index, unlike the
        // 17 to 36 run. expt2 goes to 94, expt3 to 99, expt4 to 102 and expt5 to 123. Each index
        // has to be read from its own line rather than worked out from the name.
        prefkeys.put(94, resources.getString(R.string.pref_key_expt2));
        prefkeys.put(95, resources.getString(R.string.pref_key_impt2));
        prefkeys.put(96, resources.getString(R.string.pref_key_reset2));
        prefkeys.put(97, resources.getString(R.string.pref_key_wbmode));
        prefkeys.put(98, resources.getString(R.string.pref_key_phrase));
        prefkeys.put(99, resources.getString(R.string.pref_key_expt3));
        prefkeys.put(100, resources.getString(R.string.pref_key_impt3));
        prefkeys.put(101, resources.getString(R.string.pref_key_reset3));
        prefkeys.put(102, resources.getString(R.string.pref_key_expt4));
        prefkeys.put(103, resources.getString(R.string.pref_key_impt4));
        prefkeys.put(104, resources.getString(R.string.pref_key_reset4));
        prefkeys.put(105, resources.getString(R.string.pref_key_default_setting));
        prefkeys.put(106, resources.getString(R.string.pref_key_CIKUPCIMPORT));
        prefkeys.put(107, resources.getString(R.string.pref_key_IMEUPDATE));
        prefkeys.put(108, resources.getString(R.string.pref_key_AUTOUP));
        prefkeys.put(109, resources.getString(R.string.pref_key_WIFI_AUTO_DOWN));
        prefkeys.put(110, resources.getString(R.string.pref_key_FEEDBACK));
        prefkeys.put(111, resources.getString(R.string.pref_key_COMMD));
        prefkeys.put(112, resources.getString(R.string.pref_key_HELP));
        prefkeys.put(113, resources.getString(R.string.pref_key_USEREXP));
        prefkeys.put(114, resources.getString(R.string.pref_key_SERVICE_AGREEMENT));
        prefkeys.put(115, resources.getString(R.string.pref_key_SERVICE_PRIVACY));
        prefkeys.put(116, resources.getString(R.string.pref_key_about));
        prefkeys.put(117, resources.getString(R.string.pref_key_noti_skin_recommend));
        prefkeys.put(118, resources.getString(R.string.pref_key_noti_emoji_emoticon_recommed));
        prefkeys.put(119, resources.getString(R.string.pref_key_noti_hotword_recommend));
        prefkeys.put(120, resources.getString(R.string.pref_key_noti_ad_notifications));
        prefkeys.put(121, resources.getString(R.string.pref_key_PHRASE));
        prefkeys.put(122, resources.getString(R.string.pref_key_ci_edit));
        prefkeys.put(123, resources.getString(R.string.pref_key_expt5));
        prefkeys.put(124, resources.getString(R.string.pref_key_impt5));
        prefkeys.put(125, resources.getString(R.string.pref_key_CPIDX));
        prefkeys.put(126, resources.getString(R.string.pref_key_float_allow_icon));
        prefkeys.put(127, resources.getString(R.string.pref_key_float_allow_fling));
        prefkeys.put(128, resources.getString(R.string.pref_key_float_stick_left));
        prefkeys.put(129, resources.getString(R.string.pref_key_float_allow_notification));
        // The calls skip from 129 to 131. Index 130 is stored much further down, after 227, and
        // lands in its sorted slot when that put runs.
        prefkeys.put(131, resources.getString(R.string.pref_key_PHONEDN));
        prefkeys.put(132, resources.getString(R.string.pref_key_impt1));
        prefkeys.put(133, resources.getString(R.string.pref_key_BDPHONE));
        prefkeys.put(134, resources.getString(R.string.pref_key_cantonese_voice_input));
        prefkeys.put(135, resources.getString(R.string.pref_key_status_net_sel_input_type));
        prefkeys.put(136, resources.getString(R.string.pref_key_zhuyin));
        prefkeys.put(137, resources.getString(R.string.pref_key_cangjie));
        prefkeys.put(138, resources.getString(R.string.pref_key_SKT1));
        prefkeys.put(139, resources.getString(R.string.pref_key_SKT1_TIME));
        prefkeys.put(140, resources.getString(R.string.pref_key_SKT1_name));
        prefkeys.put(141, resources.getString(R.string.pref_key_SKT1_type));
        prefkeys.put(142, resources.getString(R.string.pref_key_is_mm_private));
        prefkeys.put(143, resources.getString(R.string.pref_key_SKT_RECORD));
        prefkeys.put(144, resources.getString(R.string.pref_key_oem_hotword_update));
        prefkeys.put(145, resources.getString(R.string.pref_key_selectSavePath));
        prefkeys.put(146, resources.getString(R.string.pref_key_selectSavePath_TIME));
        prefkeys.put(147, resources.getString(R.string.pref_key_CUSTTHEME));
        prefkeys.put(148, resources.getString(R.string.pref_key_CUSTTHEME_RECEIVE));
        prefkeys.put(149, resources.getString(R.string.pref_key_CUSTTHEME_APPLIED));
        prefkeys.put(150, resources.getString(R.string.pref_key_MOHU_CONFIG));
        prefkeys.put(151, resources.getString(R.string.pref_key_EMOJI));
        prefkeys.put(152, resources.getString(R.string.pref_key_TYPETOUCHEFFECT));
        prefkeys.put(153, resources.getString(R.string.pref_key_TYPETOUCHEFFECT_ACG));
        prefkeys.put(154, resources.getString(R.string.pref_key_TYPETOUCHEFFECT_SKIN));
        prefkeys.put(155, resources.getString(R.string.pref_key_TRACEOPT));
        prefkeys.put(156, resources.getString(R.string.pref_key_KEYHANDMODE));
        prefkeys.put(157, resources.getString(R.string.pref_key_SPPrefIndex));
        prefkeys.put(158, resources.getString(R.string.pref_key_SP10PrefIndex));
        prefkeys.put(159, resources.getString(R.string.pref_key_PHRASE_CONFIG));
        prefkeys.put(160, resources.getString(R.string.pref_key_front_clip_changed_times));
        // Keys 212 to 214 are put straight after 160. At that point 160 is the largest key, so
        // 212, 213 and 214 are appended at positions 161 to 163. The put of 161 on the next line
        // then finds its slot before 212 by binary search and shifts those three entries up by
        // one. Each later put up to 211 shifts them again.
        prefkeys.put(212, resources.getString(R.string.pref_key_front_clip_content));
        prefkeys.put(213, resources.getString(R.string.pref_key_front_clip_additional_changed_times));
        prefkeys.put(214, resources.getString(R.string.pref_key_front_clip_addtionali_content));
        // From here the calls return to ascending order from 161, running below the 212 to 214
        // block that is already stored. Every one of these puts inserts ahead of that block
        // instead of appending.
        prefkeys.put(161, resources.getString(R.string.pref_key_quickinput_exit));
        prefkeys.put(162, resources.getString(R.string.pref_key_quickinput_note));
        prefkeys.put(163, resources.getString(R.string.pref_key_EN_FIND_PORT));
        prefkeys.put(164, resources.getString(R.string.pref_key_EN_FIND_LAND));
        prefkeys.put(165, resources.getString(R.string.pref_key_EN_FIND_HARD));
        prefkeys.put(166, resources.getString(R.string.pref_key_allow_content));
        prefkeys.put(167, resources.getString(R.string.pref_key_top_offset));
        prefkeys.put(168, resources.getString(R.string.pref_key_last_input_height));
        prefkeys.put(169, resources.getString(R.string.pref_key_search_keyword));
        prefkeys.put(170, resources.getString(R.string.pref_key_search_url));
        prefkeys.put(171, resources.getString(R.string.pref_key_force_update_flag));
        prefkeys.put(172, resources.getString(R.string.pref_key_force_update_expiration_days));
        prefkeys.put(173, resources.getString(R.string.pref_key_force_update_first_client_request_noti));
        prefkeys.put(174, resources.getString(R.string.pref_key_force_update_first_server_request_noti));
        prefkeys.put(175, resources.getString(R.string.pref_key_force_update_specified_version));
        prefkeys.put(176, resources.getString(R.string.pref_key_force_update_lessthan_version));
        prefkeys.put(177, resources.getString(R.string.pref_key_ignore_version_for_silent_download));
        prefkeys.put(178, resources.getString(R.string.pref_key_ignore_version_for_auto_check));
        prefkeys.put(179, resources.getString(R.string.pref_key_silent_download_file_size));
        prefkeys.put(180, resources.getString(R.string.pref_key_silent_download_netlevel));
        // 211 is put between 180 and 181. It lands directly before the 212 to 214 block, and the
        // keys 181 to 210 stored afterwards are placed ahead of it.
        prefkeys.put(211, resources.getString(R.string.pref_key_silent_last_check_time));
        prefkeys.put(181, resources.getString(R.string.pref_key_GBK));
        prefkeys.put(182, resources.getString(R.string.pref_key_zishiying));
        prefkeys.put(183, resources.getString(R.string.pref_key_KEYWRIATE));
        prefkeys.put(184, resources.getString(R.string.pref_key_CIKULISTPREF));
        // 204 is put between 184 and 185. Its slot is fixed by key value alone, so it ends up
        // after 203 once that entry arrives further down.
        prefkeys.put(204, resources.getString(R.string.pref_key_SKT1_version));
        prefkeys.put(185, resources.getString(R.string.pref_key_handwriting));
        prefkeys.put(186, resources.getString(R.string.pref_key_SOFTH));
        prefkeys.put(187, resources.getString(R.string.pref_key_floatwindow_custom));
        prefkeys.put(188, resources.getString(R.string.pref_key_noti));
        prefkeys.put(189, resources.getString(R.string.pref_key_CELLMAN));
        prefkeys.put(190, resources.getString(R.string.pref_key_APP_RECOMMAND));
        prefkeys.put(191, resources.getString(R.string.pref_key_WORDUPDATE));
        prefkeys.put(192, resources.getString(R.string.pref_key_float_input_status_icon));
        prefkeys.put(193, resources.getString(R.string.pref_key_KEYWAV_SKIN));
        prefkeys.put(194, resources.getString(R.string.pref_key_KEYWAV_ACG));
        prefkeys.put(195, resources.getString(R.string.pref_key_float_top_offset_landscape));
        prefkeys.put(196, resources.getString(R.string.pref_key_float_guide_count));
        prefkeys.put(197, resources.getString(R.string.pref_key_float_guide_can_shown));
        prefkeys.put(198, resources.getString(R.string.pref_key_float_open_miui));
        prefkeys.put(199, resources.getString(R.string.pref_key_front_quick_notification));
        prefkeys.put(200, resources.getString(R.string.pref_key_FLOATMODE));
        prefkeys.put(201, resources.getString(R.string.pref_key_float_mode_is_alpha_auto));
        prefkeys.put(202, resources.getString(R.string.pref_key_float_mode_alpha_value));
        prefkeys.put(203, resources.getString(R.string.pref_key_wb_code_hint));
        prefkeys.put(205, resources.getString(R.string.pref_key_scene_version));
        prefkeys.put(206, resources.getString(R.string.pref_key_offline_voice_tip_timestamp));
        prefkeys.put(207, resources.getString(R.string.pref_key_offline_voice_tip_time));
        prefkeys.put(208, resources.getString(R.string.pref_key_offline_need_wifi_down));
        prefkeys.put(209, resources.getString(R.string.pref_key_auto_syn_userciku_in_wifi));
        prefkeys.put(210, resources.getString(R.string.pref_key_VIBRATE_SKIN));
        // After 215 the calls skip to 228 and then 230 onward. Keys 216 to 227 are stored later,
        // after 241. Key 229 comes much later, just before 328.
        prefkeys.put(215, resources.getString(R.string.pref_key_CikuSync));
        prefkeys.put(228, resources.getString(R.string.pref_key_MI_DEFAULT_TIETU));
        // Keys 230 to 241 are stored in ascending order. They follow 228, so each of them is
        // appended past it until the jump back to 216 on a later line.
        prefkeys.put(230, resources.getString(R.string.pref_key_APP_TAB_VISIBLE_BASE));
        prefkeys.put(231, resources.getString(R.string.pref_key_APP_TAB_PRIORITY_BASE));
        prefkeys.put(232, resources.getString(R.string.pref_key_APP_SKIN_TAB_VISIBLE));
        prefkeys.put(233, resources.getString(R.string.pref_key_APP_CIKU_TAB_VISIBLE));
        prefkeys.put(234, resources.getString(R.string.pref_key_APP_EMOJI_TAB_VISIBLE));
        prefkeys.put(235, resources.getString(R.string.pref_key_APP_CIKU_TAB_RED_POINT));
        prefkeys.put(236, resources.getString(R.string.pref_key_APP_TAB_VERSION));
        prefkeys.put(237, resources.getString(R.string.pref_key_SKIN_BEAR_VERSION));
        prefkeys.put(238, resources.getString(R.string.pref_key_ICON_VERSION));
        prefkeys.put(239, resources.getString(R.string.pref_key_ICON_APPSEARCH_LITE_VERSION));
        prefkeys.put(240, resources.getString(R.string.pref_key_LAST_MSG_INFO_TIME));
        prefkeys.put(241, resources.getString(R.string.pref_key_LAST_GLOBAL_MSG_INFO_TIME));
        // Keys 216 to 227 are put here, below the 228 to 241 block already stored. Each one shifts
        // that block, plus any larger keys present, up one slot. One put of 288 sits between 222
        // and 223.
        prefkeys.put(216, resources.getString(R.string.pref_key_custom_skin_new));
        prefkeys.put(217, resources.getString(R.string.pref_key_theme_type));
        prefkeys.put(218, resources.getString(R.string.pref_key_usermode));
        prefkeys.put(219, resources.getString(R.string.pref_key_acgfont));
        prefkeys.put(220, resources.getString(R.string.pref_key_acgfont_token));
        prefkeys.put(221, resources.getString(R.string.pref_key_acgfont_name));
        prefkeys.put(222, resources.getString(R.string.pref_key_keyboard_ttf_offsets));
        // 288 is put ahead of 223 to 287. It is appended past 241, and every key from 242 to 287
        // stored afterwards is inserted below it.
        prefkeys.put(288, resources.getString(R.string.pref_key_smart_reply));
        prefkeys.put(223, resources.getString(R.string.pref_key_sug_local_switch));
        prefkeys.put(224, resources.getString(R.string.pref_key_emoji_invert_switch));
        prefkeys.put(225, resources.getString(R.string.pref_key_sug_card_hint));
        prefkeys.put(226, resources.getString(R.string.pref_key_acg_font_size_level));
        prefkeys.put(227, resources.getString(R.string.pref_key_wdu_version_upload_time));
        // This put fills index 130, which was left out between 129 and 131. By now the array holds
        // keys up to 288, so this insertion shifts every entry from 131 upward by one position.
        prefkeys.put(130, resources.getString(R.string.pref_key_front_mynotes));
        prefkeys.put(242, resources.getString(R.string.pref_key_CloudForecast));
        prefkeys.put(243, resources.getString(R.string.pref_key_Personalize));
        prefkeys.put(244, resources.getString(R.string.pref_key_TEMPLATE_UPDATE_TIME_ALL));
        prefkeys.put(245, resources.getString(R.string.pref_key_TEMPLATE_UPDATE_TIME_CURRENT));
        prefkeys.put(246, resources.getString(R.string.pref_key_chat_scene_list));
        prefkeys.put(247, resources.getString(R.string.pref_key_acs_white_list_version));
        prefkeys.put(248, resources.getString(R.string.pref_key_permission_sd_update_time));
        prefkeys.put(249, resources.getString(R.string.pref_key_permission_location_update_time));
        prefkeys.put(250, resources.getString(R.string.pref_key_permission_contacts_phone_update_time));
        prefkeys.put(251, resources.getString(R.string.pref_key_permission_core_asked));
        prefkeys.put(252, resources.getString(R.string.pref_key_permission_location_asked));
        prefkeys.put(253, resources.getString(R.string.pref_key_permission_contacts_asked));
        prefkeys.put(254, resources.getString(R.string.pref_key_permission_global_flag));
        prefkeys.put(255, resources.getString(R.string.pref_key_touch_area_correct_info));
        prefkeys.put(256, resources.getString(R.string.pref_key_touch_area_correct_flag));
        prefkeys.put(257, resources.getString(R.string.pref_key_smart_search_list_version));
        prefkeys.put(258, resources.getString(R.string.pref_key_smart_search_switch));
        prefkeys.put(259, resources.getString(R.string.pref_key_scene_voice_cand_new_ver));
        prefkeys.put(260, resources.getString(R.string.pref_key_scene_voice_pid_ver));
        // The calls go from 260 to 262. Index 261 is put further down, between 279 and 280, and
        // lands between these two neighbours then.
        prefkeys.put(262, resources.getString(R.string.pref_key_voice_punctuation_ver));
        prefkeys.put(263, resources.getString(R.string.pref_key_cloud_open_url_type));
        prefkeys.put(264, resources.getString(R.string.pref_key_voiceBarSwitch));
        prefkeys.put(265, resources.getString(R.string.pref_key_kp_trace_request_time));
        prefkeys.put(266, resources.getString(R.string.pref_key_kp_trace_recycle_time));
        prefkeys.put(267, resources.getString(R.string.pref_key_tiny_voice_entry_bar_switch));
        prefkeys.put(268, resources.getString(R.string.pref_key_menu_icon_operating_shown_list));
        prefkeys.put(269, resources.getString(R.string.pref_key_logo_show_nothing_list));
        prefkeys.put(270, resources.getString(R.string.pref_key_logo_show_red_point_list));
        prefkeys.put(271, resources.getString(R.string.pref_key_logo_show_anim_list));
        prefkeys.put(272, resources.getString(R.string.pref_key_menu_icon_show_nothing_list));
        prefkeys.put(273, resources.getString(R.string.pref_key_menu_icon_show_red_point_list));
        prefkeys.put(274, resources.getString(R.string.pref_key_menu_icon_show_anim_list));
        prefkeys.put(275, resources.getString(R.string.pref_key_noti_skin_type));
        prefkeys.put(276, resources.getString(R.string.pref_key_noti_skin_id));
        prefkeys.put(277, resources.getString(R.string.pref_key_noti_skin_token));
        prefkeys.put(278, resources.getString(R.string.pref_key_noti_skin_tab));
        prefkeys.put(279, resources.getString(R.string.pref_key_tiny_voice_return_hint));
        // 261 is inserted here, between the stored 260 and 262. At this point it shifts 262
        // through 279 and also 288 up by one slot.
        prefkeys.put(261, resources.getString(R.string.pref_key_scene_voice_address_ver));
        prefkeys.put(280, resources.getString(R.string.pref_key_long_voice_status));
        prefkeys.put(281, resources.getString(R.string.pref_key_long_voice_hint_shown));
        prefkeys.put(282, resources.getString(R.string.pref_key_long_voice_white_list_ver));
        prefkeys.put(283, resources.getString(R.string.pref_key_use_offline_voice));
        prefkeys.put(284, resources.getString(R.string.pref_key_tips_icon_version));
        prefkeys.put(285, resources.getString(R.string.pref_key_voice_correct_version));
        prefkeys.put(286, resources.getString(R.string.pref_key_performance_log_time));
        prefkeys.put(287, resources.getString(R.string.pref_key_voice_entrance_hint_time));
        prefkeys.put(289, resources.getString(R.string.pref_key_shown_multi_lang));
        prefkeys.put(290, resources.getString(R.string.pref_key_smart_reply_white_list_version));
        prefkeys.put(291, resources.getString(R.string.pref_key_smart_reply_bin_time_version));
        prefkeys.put(292, resources.getString(R.string.pref_key_strong_guidance_black_list_version));
        prefkeys.put(293, resources.getString(R.string.pref_key_smart_reply_strategy_version));
        prefkeys.put(294, resources.getString(R.string.pref_key_handwrite_pinyin_annotation));
        prefkeys.put(295, resources.getString(R.string.pref_key_smart_reply_switch));
        prefkeys.put(296, resources.getString(R.string.pref_key_punctuation2));
        prefkeys.put(297, resources.getString(R.string.pref_key_cjmode));
        prefkeys.put(298, resources.getString(R.string.pref_key_ocr_mask_type));
        prefkeys.put(299, resources.getString(R.string.pref_key_shown_ocr_paint_mask_guide_animtaion));
        prefkeys.put(300, resources.getString(R.string.pref_key_search_service_video));
        prefkeys.put(301, resources.getString(R.string.pref_key_store_search_hotword_skin));
        prefkeys.put(302, resources.getString(R.string.pref_key_store_search_hotword_emoji));
        prefkeys.put(303, resources.getString(R.string.pref_key_game_keyboard_state));
        prefkeys.put(304, resources.getString(R.string.pref_key_game_float_keyboard_alpha));
        prefkeys.put(305, resources.getString(R.string.pref_key_float_tinyvoice_alpha));
        // 307 is put before 306. 305 is the largest key present apart from nothing else, so 307 is
        // appended, and the put of 306 on the next line inserts just below it, shifting one entry.
        prefkeys.put(307, resources.getString(R.string.pref_key_game_float_keyboard_adjust_alpha_auto));
        prefkeys.put(306, resources.getString(R.string.pref_key_float_tinyvoice_adjust_alpha_auto));
        prefkeys.put(308, resources.getString(R.string.pref_key_game_keyboard_corpus_timestamp));
        prefkeys.put(309, resources.getString(R.string.pref_key_game_board_setting));
        prefkeys.put(310, resources.getString(R.string.pref_key_game_corpus_send_switch));
        prefkeys.put(311, resources.getString(R.string.pref_key_game_voice_send_switch));
        prefkeys.put(312, resources.getString(R.string.pref_key_ar_emoji_cand));
        prefkeys.put(313, resources.getString(R.string.pref_key_easter_egg_version));
        prefkeys.put(314, resources.getString(R.string.pref_key_operating_cand_switch));
        prefkeys.put(315, resources.getString(R.string.pref_key_operating_cand_manmal_switch));
        prefkeys.put(316, resources.getString(R.string.pref_key_login_account_type));
        prefkeys.put(317, resources.getString(R.string.pref_key_login_setting));
        prefkeys.put(318, resources.getString(R.string.pref_key_sug_application_switch));
        prefkeys.put(319, resources.getString(R.string.pref_key_mi_sug_statistic_upload_time));
        prefkeys.put(320, resources.getString(R.string.pref_key_mi_sug_card_switch));
        prefkeys.put(321, resources.getString(R.string.pref_key_mi_card_hint_times));
        prefkeys.put(322, resources.getString(R.string.pref_key_mi_card_hint_period));
        prefkeys.put(323, resources.getString(R.string.pref_key_mi_sug_card_permit));
        prefkeys.put(324, resources.getString(R.string.pref_key_mi_card_hint_max_times));
        prefkeys.put(325, resources.getString(R.string.pref_key_mi_card_last_hint_time));
        prefkeys.put(326, resources.getString(R.string.pref_key_FULL_UPPER));
        prefkeys.put(327, resources.getString(R.string.pref_key_ENINLINE));
        // This put fills index 229, left out earlier between 228 and 230. It is inserted after 228
        // and moves every stored key from 230 to 327 up one slot.
        prefkeys.put(229, resources.getString(R.string.pref_key_cand_search_type));
        prefkeys.put(328, resources.getString(R.string.pref_key_hotspot_switch));
        prefkeys.put(329, resources.getString(R.string.pref_key_offline_voice_scene));
        // The keys 332, 331 and 330 are put in descending order. 332 is appended, 331 is inserted
        // below it, and 330 below both. The first of these puts shifts nothing, the second shifts
        // one entry and the third shifts two.
        prefkeys.put(332, resources.getString(R.string.pref_key_ar_material_flow_alert));
        prefkeys.put(331, resources.getString(R.string.pref_key_account_center));
        prefkeys.put(330, resources.getString(R.string.pref_key_account_manager));
        // This put fills index 61, left out between 60 and 62. Keys 0 to 332 except 61 are present
        // here, 332 in all. Binary search places 61 at position 61 and shifts the 271 entries
        // holding 62 through 332.
        prefkeys.put(61, resources.getString(R.string.pref_key_voice_offline));
        // 333, 335 and 334 are put out of order. 335 is appended after 333, and 334 then goes
        // between them, shifting 335 by one.
        prefkeys.put(333, resources.getString(R.string.pref_key_ai_permission_main_core_asked));
        prefkeys.put(335, resources.getString(R.string.pref_key_ai_permission_secondary_core_asked));
        prefkeys.put(334, resources.getString(R.string.pref_key_ai_permission_main_core_update_time));
        // This is the last put and stores the highest index, 336. Run on an empty array, the
        // method leaves size() equal to 337, and keyAt(i) equals i for every position i from 0 to
        // 336. That holds because each integer in that range is put exactly once by the lines
        // above.
        prefkeys.put(336, resources.getString(R.string.pref_key_settings_debug));
    }
}
