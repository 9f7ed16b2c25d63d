/*
 * Custom action-bar view for the AR home screen, with back and camera buttons and three mutually
 * exclusive tabs. Clicks become item ids for the ToolbarAction listener: back 277, camera 276,
 * emoticon 273, collection 274 and square 272. A tab click updates the selection and reports only
 * if that tab was not already selected, so tapping the current tab does nothing. selectTab applies
 * the same selection without reporting.
 */
package com.baidu.input.emotion.type.ar.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.emotion.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ARHomeToolbar extends FrameLayout implements View.OnClickListener {
    private ImageView backButton;
    private ImageView cameraButton;
    private TextView collectionTab;
    private TextView emoticonTab;
    private TextView squareTab;
    private ToolbarAction actionListener;

    public ARHomeToolbar(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout as this FrameLayout's child, so the
        // findViewById calls below search it.
        inflate(getContext(), R.layout.ar_home_actionbar_layout, this);
        backButton = findViewById(R.id.ar_toolbar_back);
        backButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.ar_toolbar_camera_icon);
        cameraButton.setOnClickListener(this);
        collectionTab = findViewById(R.id.ar_toolbar_collection);
        collectionTab.setOnClickListener(this);
        emoticonTab = findViewById(R.id.ar_toolbar_emoticon);
        emoticonTab.setOnClickListener(this);
        squareTab = findViewById(R.id.ar_toolbar_square);
        squareTab.setOnClickListener(this);
    }


    public void setToolbarAction(ToolbarAction listener) {
        actionListener = listener;
    }

    /**
     * Without a listener, clicks are not reported, but tab clicks still change the selection.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ar_toolbar_back) {
            if (actionListener != null) {
                actionListener.onItemClick(277);
            }
        } else if (id == R.id.ar_toolbar_camera_icon) {
            if (actionListener != null) {
                actionListener.onItemClick(276);
            }
        } else if (id == R.id.ar_toolbar_emoticon) {
            // The guard ensures a tap on the already selected emoticon tab neither changes state
            // nor reports 273 again.
            if (!emoticonTab.isSelected()) {
                collectionTab.setSelected(false);
                squareTab.setSelected(false);
                emoticonTab.setSelected(true);
                if (actionListener != null) {
                    actionListener.onItemClick(273);
                }
            }
        } else if (id == R.id.ar_toolbar_collection) {
            if (!collectionTab.isSelected()) {
                collectionTab.setSelected(true);
                emoticonTab.setSelected(false);
                squareTab.setSelected(false);
                if (actionListener != null) {
                    actionListener.onItemClick(274);
                }
            }
        } else if (id == R.id.ar_toolbar_square) {
            if (!squareTab.isSelected()) {
                collectionTab.setSelected(false);
                emoticonTab.setSelected(false);
                squareTab.setSelected(true);
                if (actionListener != null) {
                    actionListener.onItemClick(272);
                }
            }
        }
    }

    /**
     * 选择指定的按钮
     *
     * @param item 要选择的按钮
     */
    public void selectTab(@ToolBarItem int item) {
        if (item == 273) {
            collectionTab.setSelected(false);
            squareTab.setSelected(false);
            emoticonTab.setSelected(true);
        } else if (item == 272) {
            collectionTab.setSelected(false);
            emoticonTab.setSelected(false);
            squareTab.setSelected(true);
        } else if (item == 274) {
            emoticonTab.setSelected(false);
            collectionTab.setSelected(true);
            squareTab.setSelected(false);
        } else {
            emoticonTab.setSelected(false);
            squareTab.setSelected(false);
            collectionTab.setSelected(false);
        }
    }

    /**
     * Implemented by AREmotionHomeActivity, which receives every reported id in onItemClick.
     */
    public interface ToolbarAction {
        void onItemClick(@ToolBarItem int item);
    }

    /**
     * Source retention means the annotation is dropped at compile time. It declares no members and
     * only marks parameters that take toolbar item ids.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToolBarItem {

    }
}
