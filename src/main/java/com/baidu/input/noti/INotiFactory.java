/*
 * Turns a notification's click JSON into an AbsNotiClick, with one factory per ad category. Each
 * nested factory is a lazily created singleton that reads the "action" field, by name in
 * createClickByName and by ordinal in createClickById, maps it to a NotiClickAction and picks a
 * click class. Any action a factory does not handle falls back to NotiDefaultClick, with the
 * action reset to DEFAULT. The click is then filled from the sub-object keyed by that action's
 * string: parseJsonLite on the by-name path, parseJson on the by-ordinal path. A null input yields
 * null.
 */
package com.baidu.input.noti;

import com.baidu.input.noti.AbsNotiClick.NotiBrowseClick;
import com.baidu.input.noti.AbsNotiClick.NotiClickAction;
import com.baidu.input.noti.AbsNotiClick.NotiDefaultClick;
import com.baidu.input.noti.AbsNotiClick.NotiDetailAdEmojiClick;
import com.baidu.input.noti.AbsNotiClick.NotiDetailAdSkinClick;
import com.baidu.input.noti.AbsNotiClick.NotiDetailAdYANClick;
import com.baidu.input.noti.AbsNotiClick.NotiViewAdEmojiClick;
import com.baidu.input.noti.AbsNotiClick.NotiViewAdHotwordClick;
import com.baidu.input.noti.AbsNotiClick.NotiViewAdSkinClick;
import com.baidu.input.noti.AbsNotiClick.NotiViewAdYANClick;

import org.json.JSONObject;

/**
 * INotiFactory 接口作为解析消息点击信息的辅助接口
 */
public interface INotiFactory {

    /**
     * Reads "action" as a string and passes the matching sub-object to parseJsonLite; returns null
     * for a null json.
     */
    AbsNotiClick createClickByName(JSONObject json, NotificationInfo notiInfo);
    /**
     * Reads "action" as an int ordinal and passes the matching sub-object to parseJson; returns
     * null for a null json.
     */
    AbsNotiClick createClickById(JSONObject json, NotificationInfo notiInfo);

    /**
     * Maps every action to NotiDefaultClick, so the sub-object is always read under DEFAULT's key.
     */
    public static final class NotiAdPluginFactory implements INotiFactory {

        /**
         * volatile lets the double-checked locking in getInstance publish a fully constructed
         * instance to other threads.
         */
        private static volatile NotiAdPluginFactory instance;

        /**
         * Private, so getInstance is the only way to obtain the factory.
         */
        private NotiAdPluginFactory() {}

        /**
         * The unlocked null test skips the class lock after the first call. The second test inside
         * the lock stops two threads that both saw null from creating two instances.
         */
        public static NotiAdPluginFactory getInstance() {

            if (null == instance) {

                synchronized(NotiAdPluginFactory.class) {

                    if (null == instance) {

                        instance = new NotiAdPluginFactory();
                    }
                }
            }

            return instance;
        }

        @Override
        public AbsNotiClick createClickByName(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromName(json.optString("action"));

                // Only the default branch exists here, so any parsed action, including an unknown
                // name, becomes DEFAULT.
                switch (action) {

                    case DEFAULT:
                    default:

                        // Resetting action matters because the sub-object is then looked up under
                        // DEFAULT's key rather than the key of the unhandled action.
                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                // optJSONObject returns null when the key is absent or not an object, and the
                // click's parser then receives null.
                JSONObject data = json.optJSONObject(action.action);
                click.parseJsonLite(data, notiInfo);
            }

            return click;
        }

        @Override
        public AbsNotiClick createClickById(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromOrdinal(json.optInt("action"));

                // optInt yields 0 when "action" is absent or not a number; whatever fromOrdinal
                // returns, this factory still builds NotiDefaultClick.
                switch (action) {

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                JSONObject data = json.optJSONObject(action.action);
                // The by-ordinal path uses the full parseJson, unlike parseJsonLite in
                // createClickByName.
                click.parseJson(data, notiInfo);
            }

            return click;
        }
    }

    /**
     * Handles VIEW with NotiViewAdHotwordClick and BROWSE with NotiBrowseClick; every other action
     * falls back to NotiDefaultClick.
     */
    public static final class NotiAdHotwordFactory implements INotiFactory {

        private static volatile NotiAdHotwordFactory instance;

        private NotiAdHotwordFactory() {}

        public static NotiAdHotwordFactory getInstance() {

            if (null == instance) {

                synchronized(NotiAdHotwordFactory.class) {

                    if (null == instance) {

                        instance = new NotiAdHotwordFactory();
                    }
                }
            }

            return instance;
        }

        @Override
        public AbsNotiClick createClickByName(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromName(json.optString("action"));

                // Example: a name that fromName maps to BROWSE yields NotiBrowseClick and reads
                // the sub-object keyed by BROWSE's action string. DETAIL is not handled here and
                // drops to the default.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdHotwordClick();
                        break;

                    case BROWSE:

                        click = new NotiBrowseClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                // For VIEW and BROWSE, action keeps its parsed value, so data comes from that
                // action's own key.
                JSONObject data = json.optJSONObject(action.action);
                click.parseJsonLite(data, notiInfo);
            }

            return click;
        }

        @Override
        public AbsNotiClick createClickById(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromOrdinal(json.optInt("action"));

                // Same mapping as the by-name method, keyed on the ordinal instead.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdHotwordClick();
                        break;

                    case BROWSE:

                        click = new NotiBrowseClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                JSONObject data = json.optJSONObject(action.action);
                click.parseJson(data, notiInfo);
            }

            return click;
        }
    }

    /**
     * Handles VIEW and DETAIL with the skin click classes; BROWSE and every other action fall back
     * to NotiDefaultClick.
     */
    public static final class NotiAdSkinFactory implements INotiFactory {

        private static volatile NotiAdSkinFactory instance;

        private NotiAdSkinFactory() {}

        public static NotiAdSkinFactory getInstance() {

            if (null == instance) {

                synchronized(NotiAdSkinFactory.class) {

                    if (null == instance) {

                        instance = new NotiAdSkinFactory();
                    }
                }
            }

            return instance;
        }

        @Override
        public AbsNotiClick createClickByName(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromName(json.optString("action"));

                // DETAIL gives NotiDetailAdSkinClick; BROWSE is not listed here and becomes
                // DEFAULT.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdSkinClick();
                        break;

                    case DETAIL:

                        click = new NotiDetailAdSkinClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                // VIEW and DETAIL keep their parsed action, so data is read from their own keys.
                JSONObject data = json.optJSONObject(action.action);
                click.parseJsonLite(data, notiInfo);
            }

            return click;
        }

        @Override
        public AbsNotiClick createClickById(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromOrdinal(json.optInt("action"));

                // Ordinal counterpart of the by-name switch, with the same three outcomes.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdSkinClick();
                        break;

                    case DETAIL:

                        click = new NotiDetailAdSkinClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                JSONObject data = json.optJSONObject(action.action);
                click.parseJson(data, notiInfo);
            }

            return click;
        }
    }

    /**
     * Same VIEW and DETAIL layout as the skin factory, building the YAN click classes instead.
     */
    public static final class NotiAdYANFactory implements INotiFactory {

        private static volatile NotiAdYANFactory instance;

        private NotiAdYANFactory() {}

        public static NotiAdYANFactory getInstance() {

            if (null == instance) {

                synchronized(NotiAdYANFactory.class) {

                    if (null == instance) {

                        instance = new NotiAdYANFactory();
                    }
                }
            }

            return instance;
        }

        @Override
        public AbsNotiClick createClickByName(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromName(json.optString("action"));

                // VIEW gives NotiViewAdYANClick and DETAIL gives NotiDetailAdYANClick; any other
                // action is reset to DEFAULT.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdYANClick();
                        break;

                    case DETAIL:

                        click = new NotiDetailAdYANClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                JSONObject data = json.optJSONObject(action.action);
                click.parseJsonLite(data, notiInfo);
            }

            return click;
        }

        @Override
        public AbsNotiClick createClickById(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromOrdinal(json.optInt("action"));

                // Same choice, keyed by ordinal.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdYANClick();
                        break;

                    case DETAIL:

                        click = new NotiDetailAdYANClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                JSONObject data = json.optJSONObject(action.action);
                click.parseJson(data, notiInfo);
            }

            return click;
        }
    }

    /**
     * Same VIEW and DETAIL layout again, building the emoji click classes.
     */
    public static final class NotiAdEmojiFactory implements INotiFactory {

        private static volatile NotiAdEmojiFactory instance;

        private NotiAdEmojiFactory() {}

        public static NotiAdEmojiFactory getInstance() {

            if (null == instance) {

                synchronized(NotiAdEmojiFactory.class) {

                    if (null == instance) {

                        instance = new NotiAdEmojiFactory();
                    }
                }
            }

            return instance;
        }

        @Override
        public AbsNotiClick createClickByName(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromName(json.optString("action"));

                // VIEW and DETAIL map to the emoji classes; every other action becomes DEFAULT
                // with NotiDefaultClick.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdEmojiClick();
                        break;

                    case DETAIL:

                        click = new NotiDetailAdEmojiClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                JSONObject data = json.optJSONObject(action.action);
                click.parseJsonLite(data, notiInfo);
            }

            return click;
        }

        @Override
        public AbsNotiClick createClickById(JSONObject json, NotificationInfo notiInfo) {

            AbsNotiClick click = null;

            if (null != json) {

                // 找到组件action的NotiClickAction enum类型
                NotiClickAction action = NotiClickAction.fromOrdinal(json.optInt("action"));

                // Ordinal form of the same three-way choice.
                switch (action) {

                    case VIEW:

                        click = new NotiViewAdEmojiClick();
                        break;

                    case DETAIL:

                        click = new NotiDetailAdEmojiClick();
                        break;

                    case DEFAULT:
                    default:

                        action = NotiClickAction.DEFAULT;
                        click = new NotiDefaultClick();
                        break;

                }

                JSONObject data = json.optJSONObject(action.action);
                // Fills the chosen click through parseJson before returning it, so callers get
                // null only when json was null.
                click.parseJson(data, notiInfo);
            }

            return click;
        }
    }

}
