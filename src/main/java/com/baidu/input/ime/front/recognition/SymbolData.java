/*
 * Represents one recognized span of text (offsets, content, type and subtype) and routes the
 * actions the UI can run on it. Each SymbolType constant carries an id, a display priority and a
 * name resource, and overrides the ISymbolOpt calls with its own action, icon, title, banner and
 * shortcut list. A SymbolData forwards those calls to its type, answering 0 or null when the type
 * is null. The two comparators order symbols by where they start or by how their types rank for
 * display. Shortcut arrays are built on first request and then reused.
 */
package com.baidu.input.ime.front.recognition;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.pub.IntentManager;

import java.util.Comparator;

public class SymbolData implements ISymbolOpt {

    /**
     * Where this symbol start; offset from 0.
     */
    private final int start;

    /**
     * Where this symbol end; offset from 0;
     */
    private final int end;

    /**
     * contents of this symbol
     */
    private final String content;
    /**
     * Type of this symbol.
     */
    private final SymbolType type;

    /**
     * Which subtype this symbol is.
     */
    private final int subType;

    /**
     * Sorts ascending by start offset: spans starting at 7 and 2 come out as 2 then 7. The end
     * offset plays no part, so spans with equal starts compare as equal.
     */
    public static final Comparator<SymbolData> startOrder = new Comparator<SymbolData>() {
        @Override
        public int compare(SymbolData d1, SymbolData d2) {
            return d1.start - d2.start;
        }
    };

    /**
     * Sorts ascending by the type's visibilityPriority, so EXPRESS (1) comes first, then
     * VERIFICATION (2), WEB_URL (3), EMAIL (4), TELPHONE (5) and NUMBER (6). Both symbols need a
     * non-null type, because getType() is dereferenced.
     */
    public static final Comparator<SymbolData> visibilityOrder = new Comparator<SymbolData>() {
        @Override
        public int compare(SymbolData lhs, SymbolData rhs) {
            return lhs.getType().visibilityPriority - rhs.getType().visibilityPriority;
        }
    };

    /**
     * Constructor arguments are, in order, id, visibilityPriority and typeName, so id and display
     * rank differ: WEB_URL has id 2 but rank 3. Each constant keeps its own lazily built shortcut
     * array.
     */
    public enum SymbolType implements ISymbolOpt {

        VERIFICATION(4, 2, R.string.front_type_verification) {
            IShortcutOpt []mutipleShortcutOpts;

            // Copies the content to the clipboard: ClipManager's pending source is set and its
            // capture turned off before ClipUtils.copyText runs, then a short toast confirms the
            // copy. Null data or empty content returns false and copies nothing.
            @Override
            public boolean performAction(Context context, SymbolData data) {
                if (data != null) {
                    String content = data.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        ClipManager.setPendingSource(content);
                        ClipManager.setCaptureEnabled(false);
                        ClipUtils.copyText(context, content);
                        ToastUtil.showTextRes(context.getApplicationContext(), R.string.float_quickinput_copy_content_suceesd, Toast.LENGTH_SHORT);
                        return true;
                    }
                }
                return false;
            }
            @Override
            public int getIconRes(Context context) {
                return R.drawable.front_shortcut_number_selector;
            }

            @Override
            public int getTitleRes(Context context) {
                return R.string.front_shortcut_verification;
            }
            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_number;
            }

            // Built on the first call, and the same array is returned afterwards. It holds just
            // this constant, so the only shortcut is the type's own action.
            @Override
            public IShortcutOpt[] getShortcutOpts() {
                if (null == mutipleShortcutOpts) {
                    mutipleShortcutOpts = new IShortcutOpt[] {this};
                }
                return mutipleShortcutOpts;
            }
        },

        WEB_URL(2, 3, R.string.front_type_weburl) {
            IShortcutOpt []mutipleShortcutOpts;

            // Hands the content to IntentManager.startTarget with target code 53 and returns true
            // once that call returns. Null data or empty content returns false.
            @Override
            public boolean performAction(Context context, SymbolData data) {
                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                    IntentManager.startTarget(context, (byte) 53, data.getContent());
                    return true;
                }
                return false;
            }

            @Override
            public int getIconRes(Context context) {
                return R.drawable.front_shortcut_weburl_selector;
            }

            @Override
            public int getTitleRes(Context context) {
                return R.string.front_shortcut_weburl;
            }
            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_weburl;
            }

            @Override
            public IShortcutOpt[] getShortcutOpts() {
                if (null == mutipleShortcutOpts) {
                    mutipleShortcutOpts = new IShortcutOpt[] {this};
                }
                return mutipleShortcutOpts;
            }
        },

        EMAIL(1, 4, R.string.front_type_email) {
            IShortcutOpt [] mutipleShortcutOpts;

            // Same shape as the WEB_URL action, but with target code 65.
            @Override
            public boolean performAction(Context context, SymbolData data) {
                if (data != null) {
                    String content = data.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        IntentManager.startTarget(context, (byte) 65, content);
                        return true;
                    }
                }
                return false;
            }
            @Override
            public int getIconRes(Context context) {
                return R.drawable.front_shortcut_email_selector;
            }

            @Override
            public int getTitleRes(Context context) {
                return R.string.front_shortcut_email;
            }
            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_email;
            }

            @Override
            public IShortcutOpt[] getShortcutOpts() {
                if (null == mutipleShortcutOpts) {
                    mutipleShortcutOpts = new IShortcutOpt[] {this};
                }
                return mutipleShortcutOpts;
            }
        },

        EXPRESS(5, 1, R.string.front_type_express) {
            IShortcutOpt [] mutipleShortcutOpts;

            // Works only when data is an ExpressSymbolData carrying both content and a company
            // name; a plain SymbolData of this type returns false. The two are joined with one
            // space, so content 123456 and company X are sent as "123456 X", using the same target
            // code 53 as WEB_URL.
            @Override
            public boolean performAction(Context context, SymbolData data) {
                if (data != null) {
                    if (data instanceof ExpressSymbolData) {
                        String content = data.getContent();
                        String company  = ((ExpressSymbolData) data).getCompanyName();
                        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(company)){
                            IntentManager.startTarget(context,
                                    (byte) 53,
                                    content + " " +company);
                            return true;

                        }
                    }

                }
                return false;
            }

            @Override
            public int getIconRes(Context context)  {
                return R.drawable.front_shortcut_express_selector;
            }
            @Override
            public int getTitleRes(Context context) {
                return R.string.front_shortcut_express;
            }
            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_express;
            }

            @Override
            public IShortcutOpt[] getShortcutOpts() {
                if (null == mutipleShortcutOpts) {
                    mutipleShortcutOpts = new IShortcutOpt[] {this};
                }
                return mutipleShortcutOpts;
            }
        },

        TELPHONE(3, 5, R.string.front_type_phone) {
            IShortcutOpt [] mutipleShortcutOpts;
            @Override
            public boolean performAction(Context context, SymbolData data) {
                // Uses target code 66. The two extra shortcuts below pass the same content with
                // codes 67 and 68.
                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                    IntentManager.startTarget(context, (byte) 66, data.getContent());
                    return true;
                }
                return false;
            }

            @Override
            public int getIconRes(Context context) {
                return R.drawable.front_shortcut_phone_selector;
            }
            @Override
            public int getTitleRes(Context context) {
                return R.string.front_shortcut_phone;
            }
            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_phone;
            }

            // Holds three entries: this constant first, then two anonymous options titled with the
            // SMS and add-contact strings. Those two supply only an action and a title, and each
            // returns false for null data or empty content.
            @Override
            public IShortcutOpt[] getShortcutOpts() {
                if (null == mutipleShortcutOpts) {
                    mutipleShortcutOpts = new IShortcutOpt[]{this,
                        new IShortcutOpt() {
                            @Override
                            public boolean performAction(Context context, SymbolData data) {
                                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                                    IntentManager.startTarget(context, (byte) 67, data.getContent());
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public int getTitleRes(Context context) {
                                return R.string.front_shortcut_mutiple_phone_sms;
                            }
                        },
                        new IShortcutOpt() {
                            @Override
                            public boolean performAction(Context context, SymbolData data) {
                                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                                    IntentManager.startTarget(context, (byte) 68, data.getContent());
                                    return true;
                                }
                                return false;
                            }

                            @Override
                            public int getTitleRes(Context context) {
                                return R.string.front_shortcut_mutiple_phone_addcontact;
                            }
                        },
                    };
                }
                return mutipleShortcutOpts;
            }
        },

        NUMBER(6, 6, R.string.front_type_number){
            IShortcutOpt [] mutipleShortcutOpts;
            // Follows the same copy-and-toast steps as VERIFICATION. The two constants also share
            // the icon and banner resources and differ only in title.
            @Override
            public boolean performAction(Context context, SymbolData data) {
                if (data != null) {
                    String content = data.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        ClipManager.setPendingSource(content);
                        ClipManager.setCaptureEnabled(false);
                        ClipUtils.copyText(context, content);
                        ToastUtil.showTextRes(context.getApplicationContext(), R.string.float_quickinput_copy_content_suceesd, Toast.LENGTH_SHORT);
                        return true;
                    }
                }
                return false;
            }
            @Override
            public int getIconRes(Context context)  {
                return R.drawable.front_shortcut_number_selector;
            }

            @Override
            public int getTitleRes(Context context) {
                return R.string.front_shortcut_number;
            }
            @Override
            public int getBannerRes(Context context) {
                return R.drawable.front_banner_number;
            }
            @Override
            public IShortcutOpt[] getShortcutOpts() {
                if (null == mutipleShortcutOpts) {
                    mutipleShortcutOpts = new IShortcutOpt[] {this};
                }
                return mutipleShortcutOpts;
            }
        }
        ;

        /**
         * The id of this symbol type.
         */
        private final int id;

        /**
         * Priority used to order symbols for display.
         */
        private final int visibilityPriority;

        /**
         * The display name in string format.
         */
        private final int typeName;

        SymbolType (int id, int visibilityPriority, int typeName) {
            this.id = id;
            this.visibilityPriority = visibilityPriority;
            this.typeName = typeName;
        }

        public int getTypeName() {
            return typeName;
        }

        public int getId() {
            return id;
        }

        /**
         * Serves as the fallback for the enum as a whole: it shows a toast of the constant name
         * and the content, e.g. "NUMBER 42", and returns true for any non-null data. Each constant
         * above supplies its own version.
         */
        @Override
        public boolean performAction(Context context, SymbolData data) {
            if (data != null) {
                ToastUtil.showText(context, name() + " " + data.getContent(), Toast.LENGTH_SHORT);
                return true;
            }
            return false;
        }
    }

    /**
     * No checks are made. The recognizers treat start as inclusive and end as exclusive, as
     * createSymbol's charAt(end - 1) shows, and overlaps relies on the same convention.
     */
    public SymbolData(int start, int end, String content, SymbolType type, int subType) {
        this.start = start;
        this.end = end;
        this.content = content;
        this.type = type;
        this.subType = subType;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public SymbolType getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public String getContent () {
        return content;
    }

    /**
     * Returns only the content, so printing a list of symbols shows their text.
     */
    @Override
    public String toString() {
        return content;
    }

    /**
     * True when this span starts before d ends and ends after d starts; adjacent
     * spans such as 0..3 and 3..5 do not overlap.
     */
    public boolean overlaps (SymbolData d) {
      return start < d.end && end > d.start;
    }

    /**
     * Built from end and start only, matching equals. For start 2 and end 5 it gives 31 * (31 * 1
     * + 5) + 2 = 1118.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + end;
        result = prime * result + start;
        return result;
    }

    /**
     * Two symbols are equal when they have the same class, start and end. Content, type and
     * subtype are ignored, so the same span recognized as two types counts as one, and a subclass
     * instance never equals a plain SymbolData.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SymbolData other = (SymbolData) obj;
        if (end != other.end)
            return false;
        if (start != other.start)
            return false;
        return true;
    }

    /**
     * Delegates to the type with the given data rather than this object. A null type returns false
     * without calling anything.
     */
    @Override
    public boolean performAction(Context context, SymbolData data) {
        return type != null && type.performAction(context, data);
    }

    /**
     * When the type is null, this getter and the title and banner getters return 0 as the resource
     * id, and getShortcutOpts returns null, so callers must check before using them.
     */
    @Override
    public int getIconRes(Context context) {
        return type != null ? type.getIconRes(context) : 0;
    }

    @Override
    public int getTitleRes(Context context) {
        return type != null ? type.getTitleRes(context): 0;
    }
    @Override
    public int getBannerRes(Context context) {
        return type != null ? type.getBannerRes(context): 0;
    }

    @Override
    public IShortcutOpt[] getShortcutOpts() {
        return type != null ? type.getShortcutOpts() : null;
    }
}
