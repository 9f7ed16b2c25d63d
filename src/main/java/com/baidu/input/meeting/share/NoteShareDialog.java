/*
 * Shows a full-screen popup, anchored at the bottom, for sharing a note. It first offers an option
 * list and, after the text or image option is picked, a row of share targets. The popup and its
 * views are inflated on the first show call and reused; each show only swaps in new content and
 * resets which panel is visible. Tapping a target turns that view's id into a share type byte,
 * stores it on the current content and hands the content to a lazily created NoteShareHandler,
 * whose completion callback closes the popup. The quick option skips the handler and copies the
 * title and description to the clipboard.
 */
package com.baidu.input.meeting.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.ActionLogger;

import java.util.List;

public class NoteShareDialog extends RelativeLayout {
    private View shareBar, optionList, cancelButton;
    private ImeTextView shareTitle;
    private PopupWindow popupWindow;
    private NoteShareHandler shareHandler;
    /**
     * Content from the latest show call. The target and copy actions do nothing while it is null.
     */
    private NoteShareHandler.ShareContent shareContent;

    /**
     * Label and tint for the email entry, which populateShareList appends after the detected
     * platform entries.
     */
    private final String emailName = "邮箱";
    private final String emailColor = "#5DAAFF";

    private OnClickListener shareItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareContent != null) {
                byte shareType;
                // Ids come from NoteShareUtils, which numbers each platform view by its spec
                // index. For example, the view at spec index 2 has id 2 and becomes share type 5,
                // which the handler sends through its generic platform path. The email view gets
                // no id, so it matches no case and falls to type 6, the email path.
                switch (v.getId()) {
                    case 0:
                        shareType = 1;
                        break;
                    case 1:
                        shareType = 2;
                        break;
                    case 2:
                        shareType = 5;
                        break;
                    case 3:
                        shareType = 3;
                        break;
                    case 4:
                        shareType = 4;
                        break;
                    default:
                        shareType = 6;
                        break;
                }
                // Created on the first tap and kept; its listener dismisses this popup when the
                // handler reports completion.
                if (shareHandler == null) {
                    shareHandler = new NoteShareHandler(getContext(), new AbsStoreShareUtils.OnShareListener() {
                        @Override
                        public void onShareStart() {
                        }

                        @Override
                        public void onShareComplete(String[] result) {
                            popupWindow.dismiss();
                        }
                    });
                }
                // The same content object is mutated and passed on each tap, so the chosen type
                // stays on it until the next tap.
                shareContent.shareType = shareType;
                shareHandler.setShareContent(shareContent);
                shareHandler.share();
            }
        }
    };
    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text and image options reveal the same target row and differ here only in the
            // heading they set; only the text option logs an action.
            switch (v.getId()) {
                case R.id.tv_text:
                    // 呈现分享列表
                    shareBar.setVisibility(VISIBLE);
                    shareTitle.setText(getContext().getString(R.string.share_text_to));
                    optionList.setVisibility(GONE);
                    ActionLogger.getInstance().logAction(728);
                    break;
                case R.id.tv_quick:
                    // Copies title and description separated by a newline, shows a confirmation
                    // toast and closes the popup. With no content nothing happens and the popup
                    // stays open.
                    if (shareContent != null) {
                        copyToClipboard(shareContent.title, shareContent.description);
                        ToastUtil.showText(getContext(), getContext().getString(
                                R.string.float_quickinput_copy_content_suceesd), Toast.LENGTH_SHORT);
                        ActionLogger.getInstance().logAction(724);
                        dismiss();
                    }
                    break;
                case R.id.tv_image:
                    shareTitle.setText(getContext().getString(R.string.share_picture_to));
                    shareBar.setVisibility(VISIBLE);
                    optionList.setVisibility(GONE);
                    break;
                default:
                    break;
            }
        }
    };

    public NoteShareDialog(Context context) {
        super(context);
    }

    public NoteShareDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteShareDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * root must be attached to a window, since the popup is shown in root's window at the bottom
     * with zero offset.
     */
    public void show(View root, NoteShareHandler.ShareContent shareContent) {
        this.shareContent = shareContent;
        // A popup already on screen is closed before being shown again with the new content.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Inflation, listener binding and the share list happen only here, so the target row is
        // built once and lists the apps installed at the first show.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_note_share_dialog, null);
            shareBar = contentView.findViewById(R.id.ll_share_bar);
            shareTitle = (ImeTextView) contentView.findViewById(R.id.tv_share_title);
            optionList = contentView.findViewById(R.id.ll_option_list);
            bindOptionListeners(optionList);
            // 关闭
            cancelButton = contentView.findViewById(R.id.share_bar_cancel);
            popupWindow = new PopupWindow(contentView);
            popupWindow.setFocusable(true);
            // A non-null background lets the focusable popup close on back press or an outside
            // touch on older Android releases. Both dimensions fill the parent, so the popup
            // covers the anchor's window.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            populateShareList();
        }

        // Each show starts from the option list with the target row hidden, whichever panel was
        // visible at the last dismissal.
        shareBar.setVisibility(GONE);
        optionList.setVisibility(VISIBLE);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        // Re-set on every show; the listener only closes the popup.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindOptionListeners(View parent) {
        parent.findViewById(R.id.tv_text).setOnClickListener(optionClickListener);
        parent.findViewById(R.id.tv_image).setOnClickListener(optionClickListener);
        parent.findViewById(R.id.tv_quick).setOnClickListener(optionClickListener);
    }

    /**
     * All entries share one LayoutParams with weight 1, so the row splits its width evenly. For
     * example, three detected apps plus email give each entry a quarter of the row.
     */
    private void populateShareList() {
        List<View> views = NoteShareUtils.getSharePlatformViews(getContext());
        LinearLayout shareList = (LinearLayout) shareBar.findViewById(R.id.share_list);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // With no detected apps the row holds only the email entry.
        if (views != null && !views.isEmpty()) {
            for (View view : views) {
                view.setOnClickListener(shareItemClickListener);
                shareList.addView(view, layoutParams);
            }
        }
        View view = NoteShareUtils.createEmailView(getContext(),
                emailName, R.drawable.skin_detail_share_email, emailColor);
        view.setOnClickListener(shareItemClickListener);
        shareList.addView(view, layoutParams);
    }

    /**
     * Does nothing if the popup was never created or is already hidden.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    private void copyToClipboard(String title, String description) {
        String copyStr = title + "\n" + description;
        ClipUtils.copyText(getContext(), copyStr);
    }
}
