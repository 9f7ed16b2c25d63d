/*
 * Hosts the input view and the candidate view in one floating PopupWindow, with buttons around
 * them to drag, edit, quit and switch modes. show() builds missing keyboard views, calls
 * attachViews to lay out all children, places the popup, and update() repositions it from
 * FloatModeManager coordinates after each change. Touches on the buttons arrive in onTouch and are
 * told apart by the view ids that attachViews assigns (1 spacer, 2 candidates, 3 input, 4 move, 5
 * edit, 6 quit, 7 corpus strip, 8 switch). The single instance and its static popup are shared
 * state. In the game-float and tiny-voice-float states the keyboard views are nested in an extra
 * game container. A Timer and a Handler hide the edit and quit buttons shortly after a drag ends.
 */
package com.baidu.input.ime.floatmode;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import com.baidu.input.R;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gamekeyboard.corpus.GameCorpusLayout;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.cand.ThemeOrnView;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.view.InputContainerView;
import com.baidu.input.initial.view.CandLoading;
import com.baidu.input.initial.view.SoftLoading;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 包裹input和candidate的悬浮容器
 */
public class KeyboardFloatingContainer extends RelativeLayout
        implements View.OnTouchListener,
        PopupWindow.OnDismissListener {
    /**
     * Quit button with id 6; it starts hidden after attachViews and is shown only in the plain
     * float state by a move-button press or by showButtonsTemporarily.
     */
    private ImageView quitButton;
    private RelativeLayout.LayoutParams quitButtonParams;
    /**
     * Size of the top spacer view (id 1): as wide as the float area (right minus left) and as tall
     * as a 10-pixel-scaled margin plus the edit bitmap height, for example 20 + 60 = 80 when
     * sysScale is 2 and the bitmap is 60 high.
     */
    private RelativeLayout.LayoutParams containerParams;
    /**
     * Candidate view passed to attachViews, given id 2.
     */
    private View bottomView;
    /**
     * Input view passed to attachViews, given id 3 and laid out below the candidates.
     */
    private View topView;
    private RelativeLayout.LayoutParams topParams;
    private GameCorpusLayout gameCorpusLayout;
    private RelativeLayout.LayoutParams gameCorpusParams;
    private RelativeLayout.LayoutParams bottomParams;

    /**
     * Spacer with id 1 at the top of the container; the corpus strip, game container and switch
     * button are positioned relative to it, and its height bounds vertical dragging.
     */
    private View containerView;
    private RelativeLayout.LayoutParams moveButtonParams;
    private RelativeLayout.LayoutParams editButtonParams;
    private RelativeLayout.LayoutParams switchButtonParams;
    /**
     * Frame laid below the corpus strip and stretched to the input view's bottom, so it covers the
     * candidate and input area.
     */
    private FrameLayout handWritingContainer;
    private RelativeLayout.LayoutParams handWritingParams;

    /**
     * Drag handle with id 4; its touch stream moves the whole popup.
     */
    public ImageView moveButton;
    private ImageView editButton;
    private ImageView switchButton;
    //游戏键盘层的容器与按钮
    private RelativeLayout gameContainer;

    private Bitmap moveNormalBitmap;
    private Bitmap gameMoveNormalBitmap;
    private Bitmap movePressedBitmap;
    private Bitmap editNormalBitmap;
    private Bitmap gameEditNormalBitmap;
    private Bitmap gameEditPressedBitmap;
    private Bitmap editPressedBitmap;
    private Bitmap quitNormalBitmap;
    private Bitmap switchNormalBitmap;
    private Bitmap switchPressedBitmap;

    /**
     * Static so that releaseAll can dismiss it without the instance; it is created once in show()
     * with this container as its content.
     */
    private static PopupWindow popupWindow;
    /**
     * Edit popup, also stored as the input handler's floatPanel; onDismiss clears it, and
     * showEditPopup recreates it on the next request.
     */
    private FloatEditPopupWin editPopup;
    /**
     * Popup origin captured at the start of a drag; startY holds the negated FloatModeManager top
     * so it can be added directly to a raw Y offset.
     */
    private int startX, startY;
    /**
     * Raw screen position of the ACTION_DOWN on the move button; reset to 0 on ACTION_UP.
     */
    private float downRawX, downRawY;
    /**
     * Latest raw position during a drag; if it still equals the down position on ACTION_UP, no
     * movement is counted.
     */
    private float moveRawX, moveRawY;
    /**
     * Set in show(): in portrait from the popup's available height at the anchor, otherwise screen
     * height minus status bar; it limits how high the popup can be dragged and sets the edit
     * popup's minimum Y.
     */
    private int maxHeight;//可用的最大高度

    /**
     * Time of the last move-button touch; the delayed hide task compares against it so that
     * further touches postpone hiding.
     */
    private long lastTouchTime;
    /**
     * Created lazily and reused for every delayed hide task.
     */
    private Timer timer;
    /**
     * Ensures the drag-below-bottom action fires once per gesture; reset on each ACTION_DOWN.
     */
    private boolean hasCrossedBottom = false;

    //  message what
    //  0 隐藏编辑与退出按钮
    //  1 更新皮肤
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are processed on the looper of the thread that built the container, so the
            // Timer task can request view changes without touching views from its own thread.
            // Message 0 hides edit and quit and restores their normal images; message 1 reapplies
            // alpha.
            switch (msg.what) {
                case 0:
                    if (editButton != null) {
                        editButton.setVisibility(View.GONE);
                        updateEditButtonImage();
                    }
                    if (quitButton != null) {
                        quitButton.setVisibility(View.GONE);
                        quitButton.setImageBitmap(quitNormalBitmap);
                    }
                    break;
                case 1:
                    //用于通知更新皮肤
                    invalidateViews();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static KeyboardFloatingContainer instance = null;

    /**
     * Private so that instances come only from getInstance; initData decodes bitmaps and prepares
     * buttons and layout params before any attachViews call.
     */
    private KeyboardFloatingContainer(Context context) {
        super(context);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(relParams);
        initData();
    }

    /**
     * 单例模式单例
     *
     * @return KeyboardFloatingContainer
     */
    public static KeyboardFloatingContainer getInstance(Context sys) {
        // The context is used only by the call that creates the instance; later calls ignore it.
        if (instance == null) {
            synchronized (KeyboardFloatingContainer.class) {
                if (instance == null) {
                    instance = new KeyboardFloatingContainer(sys);
                }
            }
        }
        return instance;
    }

    /**
     * Detaches all children from the singleton and closes the shared popup; closing the popup runs
     * onDismiss through the listener set in show().
     */
    public static void releaseAll() {
        if (instance != null) {
            instance.removeAllViews();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Registered as the popup's dismiss listener in show(); it closes the edit popup, drops
     * decoded bitmaps, closes the keymap popup when it is the type-19 menu opened by a move-button
     * press, and notifies FloatPaint.
     */
    @Override
    public void onDismiss() {
        if (editPopup != null) {
            editPopup.dismiss();
            editPopup = null;
        }

        // The dropped bitmaps are decoded again by initData, which attachViews calls on the next
        // show().
        recycleBitmaps();

        if (Global.keymapPopupView.getType() == 19) {
            Global.keymapPopupView.dismiss();
        }
        FloatPaint.onFloatDismiss();
    }

    /**
     * Sets each bitmap reference to null so the images can be collected while the float is hidden;
     * initData reloads any that are null.
     */
    private void recycleBitmaps() {
        if (null != moveNormalBitmap) {
            moveNormalBitmap = null;
        }
        if (null != gameMoveNormalBitmap) {
            gameMoveNormalBitmap = null;
        }
        if (null != movePressedBitmap) {
            movePressedBitmap = null;
        }
        if (null != editNormalBitmap) {
            editNormalBitmap = null;
        }
        if (null != gameEditNormalBitmap) {
            gameEditNormalBitmap = null;
        }
        if (null != gameEditPressedBitmap) {
            gameEditPressedBitmap = null;
        }
        if (null != editPressedBitmap) {
            editPressedBitmap = null;
        }
        if (null != switchNormalBitmap) {
            switchNormalBitmap = null;
        }
    }

    /**
     * Makes the game-mode extras match the current input state: in the game-float and
     * tiny-voice-float states it builds the game container and switch button, otherwise it
     * detaches and clears them. initData calls it after creating the edit and quit buttons, which
     * the game branch hides.
     */
    private void updateGameViews() {
        updateMoveButtonImage();
        if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()
                || Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
            if (gameContainer == null) {
                gameContainer = new RelativeLayout(Global.getAppContext());
                gameContainer.setBackgroundResource(R.drawable.game_float_back);
            }
            if (switchButton == null) {
                switchButton = new ImageView(Global.getAppContext());
                // Id 8 is what onTouch checks to route touches to the switch-button handling.
                switchButton.setId(8);
            }
            invalidateViews();
            if (switchNormalBitmap == null) {
                switchNormalBitmap = BitmapFactory.decodeResource(Global.getAppContext().getResources(), R.drawable.game_keyboard_switch_btn_normal);
            }
            if (switchPressedBitmap == null) {
                switchPressedBitmap = BitmapFactory.decodeResource(Global.getAppContext().getResources(), R.drawable.game_keyboard_switch_btn_pressed);
            }
            if (switchButtonParams == null) {
                switchButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins take the float padding: left padding minus 3 on the left, and a negative
                // half of the bottom padding so the button hangs below the spacer's bottom edge.
                switchButtonParams.setMargins(FloatModeManager.getPadding().left - 3, 0, 0, -FloatModeManager.getPadding().bottom / 2);
                switchButtonParams.addRule(ALIGN_PARENT_LEFT);
                // Aligned to the bottom of the spacer (id 1), which is a sibling because the
                // switch button is added to this container, not to the game container.
                switchButtonParams.addRule(ALIGN_BOTTOM, 1);
            }
            switchButton.setImageBitmap(switchNormalBitmap);
            // The switch button appears only in the game-float state; in tiny-voice state it stays
            // hidden.
            if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                // Hidden while the floatPanel (the edit popup) is a visible, showing view and
                // Global.featureFlags[4] is set, so it does not overlap the open edit panel.
                if (Global.imeService.inputEventHandler.floatPanel != null
                        && Global.imeService.inputEventHandler.floatPanel instanceof View
                        && ((View) Global.imeService.inputEventHandler.floatPanel).getVisibility() == VISIBLE
                        && Global.imeService.inputEventHandler.floatPanel.isShowing()
                        && Global.featureFlags[4]) {
                    switchButton.setVisibility(View.GONE);
                } else {
                    switchButton.setVisibility(View.VISIBLE);
                }
                switchButton.setOnTouchListener(this);
            } else {
                switchButton.setVisibility(View.GONE);
            }
            // Game modes show neither quit nor edit by default; a later move-button press may
            // still reveal the edit button in the game-float state.
            quitButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        } else {
            if (switchButton != null && switchButton.getParent() != null) {
                ((ViewGroup) switchButton.getParent()).removeView(switchButton);
            }
            // Clearing gameContainer makes update() re-attach the views the next time a game state
            // is entered.
            gameContainer = null;
            switchButton = null;
            switchButtonParams = null;
            switchPressedBitmap = null;
            switchNormalBitmap = null;
        }
    }

    /**
     * Loads any bitmaps that are null, creates the three buttons, and recomputes every layout
     * param from FloatModeManager and Global sizes. It runs from the constructor, from attachViews
     * and from update(), so every step either creates once or overwrites in place.
     */
    private void initData() {
        int floatingButtonMargin = (int) (10 * Global.sysScale);
        if (moveNormalBitmap == null) {
            moveNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_move_button_normal);
        }
        if (gameMoveNormalBitmap == null) {
            gameMoveNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_float_mode_move_button_normal);
        }
        if (movePressedBitmap == null) {
            movePressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_move_button_pressed);
        }
        if (editNormalBitmap == null) {
            editNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_edit_button_normal);
        }
        if (gameEditNormalBitmap == null) {
            gameEditNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_mode_edit_button_normal);
        }
        if (gameEditPressedBitmap == null) {
            gameEditPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_mode_edit_button_pressed);
        }
        if (editPressedBitmap == null) {
            editPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_edit_button_pressed);
        }
        if (quitNormalBitmap == null) {
            quitNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_quit_button_normal);
        }

        // 华为主题下按下态图片的处理
        if (HwTheme.isEnabled()) {
            // With HwTheme enabled, the pressed images are replaced on every call rather than only
            // when null.
            movePressedBitmap = BitmapFactory.decodeResource(getResources(), HuaweiUtils.getFlagValue(10));
            editPressedBitmap = HwTheme.tint(editPressedBitmap);
        }

        if (moveButton == null) {
            moveButton = new ImageView(Global.imeService);
        }
        if (editButton == null) {
            editButton = new ImageView(Global.imeService);
            editButton.setClickable(true);
            updateEditButtonImage();
        }
        if (quitButton == null) {
            quitButton = new ImageView(Global.imeService);
            quitButton.setImageBitmap(quitNormalBitmap);
        }
        // Must follow the creation of editButton and quitButton, since the game branch changes
        // their visibility.
        updateGameViews();

        int width = FloatModeManager.getRight() - FloatModeManager.getLeft();
        // The spacer height comes from the edit bitmap, which therefore must be loaded before this
        // point.
        int height = floatingButtonMargin + editNormalBitmap.getHeight();
        if (containerParams == null) {
            containerParams = new RelativeLayout.LayoutParams(width, height);
        } else {
            containerParams.width = width;
            containerParams.height = height;
        }
        if (gameCorpusLayout == null) {
            gameCorpusLayout = new GameCorpusLayout(Global.getAppContext());
        }
        if (gameCorpusParams == null) {
            gameCorpusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, GameCorpusPresenter.getRowHeight());
        }
        if (bottomParams == null) {
            bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // Corpus strip (id 7) sits below the spacer, and the candidates below the strip, so the
        // strip still anchors them while it is hidden (GONE).
        gameCorpusParams.addRule(RelativeLayout.BELOW, 1);
        bottomParams.addRule(RelativeLayout.BELOW, 7);
        // The candidates take the top margin above the keys, so they sit right below the strip.
        Global.floatTopMargin = Global.topOffset;
        // Since floatTopMargin was just set to topOffset, this margin always works out to 0.
        bottomParams.topMargin = Global.floatTopMargin - Global.topOffset;
        if (topParams == null) {
            topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // Input view (id 3) goes below the candidate view (id 2).
        topParams.addRule(RelativeLayout.BELOW, 2);

        if (handWritingContainer == null) {
            handWritingContainer = new FrameLayout(Global.getAppContext());
        }
        if (handWritingParams == null) {
            handWritingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // Spans from below the corpus strip to the input view's bottom, covering candidates and
        // keys.
        handWritingParams.addRule(RelativeLayout.BELOW, 7);
        handWritingParams.addRule(RelativeLayout.ALIGN_BOTTOM, 3);

        if (moveButtonParams == null) {
            moveButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        }
        moveButtonParams.addRule(CENTER_HORIZONTAL);
        moveButtonParams.addRule(ABOVE, 2);
        // RelativeLayout keeps one subject per rule verb, so this ABOVE rule replaces the previous
        // one and the move button ends up above the corpus strip (id 7).
        moveButtonParams.addRule(ABOVE, 7);

        if (editButtonParams == null) {
            editButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        }
        editButtonParams.addRule(ALIGN_PARENT_RIGHT);
        // Centers the button on the point a quarter of floatWidth from the right edge; before the
        // first layout getWidth() is 0, so with floatWidth 800 the margin is 200, and with a
        // laid-out 60-pixel button it is 170.
        editButtonParams.rightMargin = (Global.floatWidth / 4 - editButton.getWidth() / 2);
        editButtonParams.topMargin = DensityUtils.dipToPx(3.33f);

        if (quitButtonParams == null) {
            quitButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        }
        quitButtonParams.addRule(ALIGN_PARENT_LEFT);
        // Mirrors the edit button: centered a quarter of floatWidth from the left edge.
        quitButtonParams.leftMargin = (Global.floatWidth / 4 - quitButton.getWidth() / 2);
        quitButtonParams.topMargin = DensityUtils.dipToPx(3.33f);
    }

    /**
     * Shows or hides the input view, requesting layout only when the visibility actually changes.
     */
    public void setSoftViewVisible(int visible) {
        if (topView != null && visible != topView.getVisibility()) {
            topView.setVisibility(visible);
            topView.requestLayout();
        }
    }

    /**
     * Uses isShown(), which also needs every ancestor to be visible and the view attached, so
     * while the popup is hidden this always opens the strip. In both directions it stores the open
     * flag in GameKeyboardManager and calls update(false) so the popup is repositioned without
     * refreshing the edit popup.
     */
    public void toggleGameCorpus() {
        if (gameCorpusLayout != null) {
            if (!gameCorpusLayout.isShown()) {
                GameKeyboardManager.getInstance().setGameCorpusViewOpen(true);
                gameCorpusLayout.start();
                gameCorpusLayout.setVisibility(View.VISIBLE);
                update(false);
            } else {
                GameKeyboardManager.getInstance().setGameCorpusViewOpen(false);
                gameCorpusLayout.setVisibility(View.GONE);
                update(false);
            }
        }
    }

    /**
     * Makes the strip's visibility follow the open flag kept in GameKeyboardManager, starting it
     * when open.
     */
    private void refreshGameCorpus() {
        if (gameCorpusLayout != null) {
            if (GameKeyboardManager.getInstance().isGameCorpusViewOpen()) {
                gameCorpusLayout.start();
                gameCorpusLayout.setVisibility(View.VISIBLE);
            } else {
                gameCorpusLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires gameCorpusLayout, which initData creates, so it must not run before the first
     * initData.
     */
    public void releaseGameCorpus() {
        gameCorpusLayout.release();
        gameCorpusLayout.setVisibility(View.GONE);
    }

    // 根据不同状态切换移动按钮图片
    private void updateMoveButtonImage() {
        if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()
                || Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
            moveButton.setImageBitmap(gameMoveNormalBitmap);
        } else {
            moveButton.setImageBitmap(moveNormalBitmap);
        }
    }

    // 根据不同状态切换编辑按钮图片
    private void updateEditButtonImage() {
        if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()
                || Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
            editButton.setImageBitmap(gameEditNormalBitmap);
        } else {
            editButton.setImageBitmap(editNormalBitmap);
        }
    }

    //挂载输入视图和候选视图
    public void attachViews(View inputView, View candview) {
        removeAllViews();
        // With splitting disabled, a multi-touch gesture stays with the child that received the
        // first pointer, so a drag and a button press cannot run at the same time.
        setMotionEventSplittingEnabled(false);
        // Refreshes the params and creates or drops gameContainer for the current state before
        // choosing the parent below.
        initData();

        ViewGroup container = null;
        if (gameContainer != null) {
            container = gameContainer;
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // initData has just set floatTopMargin equal to topOffset, so this margin equals minus
            // the top padding, pulling the game container up into the padding.
            mParams.topMargin = Global.floatTopMargin - Global.topOffset - FloatModeManager.getPadding().top;
            mParams.addRule(RelativeLayout.BELOW, 1);
            addView(gameContainer, mParams);
        } else {
            container = this;
        }

        if (containerView == null) {
            containerView = new View(Global.imeService);
        }
        containerView.setId(1);
        if (containerView != null) {
            addView(containerView, containerParams);
        }

        if (switchButton != null) {
            addView(switchButton, switchButtonParams);
        }
        if (gameCorpusLayout != null) {
            gameCorpusLayout.setId(7);
            if (gameCorpusLayout.getParent() != null) {
                ((ViewGroup) gameCorpusLayout.getParent()).removeView(gameCorpusLayout);
            }
            container.addView(gameCorpusLayout, gameCorpusParams);
            // The corpus strip is restored only in the tiny-voice state; in every other state it
            // is released and hidden.
            if (Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
                refreshGameCorpus();
            } else {
                releaseGameCorpus();
            }
        }
        this.bottomView = candview;
        if (bottomView != null) {
            bottomView.setId(2);
            if (bottomView.getParent() != null) {
                ((ViewGroup) bottomView.getParent()).removeView(bottomView);
            }
            container.addView(bottomView, bottomParams);
        }

        this.topView = inputView;
        if (topView != null) {
            topView.setId(3);
            if (topView.getParent() != null) {
                ((ViewGroup) topView.getParent()).removeView(topView);
            }
            container.addView(topView, topParams);
        }

        if (null != handWritingContainer) {
            if (handWritingContainer.getParent() != null) {
                ((ViewGroup) handWritingContainer.getParent()).removeView(handWritingContainer);
            }
            container.addView(handWritingContainer, handWritingParams);
        }

        // Ids must be set before the touch listener fires, because onTouch routes by id.
        moveButton.setId(4);
        moveButton.setOnTouchListener(this);
        updateMoveButtonImage();
        if (moveButton != null) {
            addView(moveButton, moveButtonParams);
        }

        editButton.setId(5);
        editButton.setOnTouchListener(this);
        updateEditButtonImage();
        if (editButton != null) {
            addView(editButton, editButtonParams);
            // Edit and quit are added hidden; they appear on a move-button press or through
            // showButtonsTemporarily.
            editButton.setVisibility(View.GONE);
        }

        quitButton.setId(6);
        quitButton.setOnTouchListener(this);
        quitButton.setImageBitmap(quitNormalBitmap);
        addView(quitButton, quitButtonParams);
        quitButton.setVisibility(View.GONE);
    }

    //用于切皮肤
    public void scheduleInvalidate() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Applies the FloatModeManager alpha to the switch button and to the game container
     * background; both are null outside the game states, so nothing changes there.
     */
    public void invalidateViews() {
        if (switchButton != null) {
            switchButton.setAlpha(FloatModeManager.getAlpha());
        }
        if (gameContainer != null) {
            if (gameContainer.getBackground() != null) {
                gameContainer.getBackground().setAlpha(FloatModeManager.getAlpha());
            }
        }
    }

    /**
     * Brings the float keyboard on screen below the anchor's window. It refreshes FloatPaint,
     * creates the shared popup once, builds the soft keyboard and candidate views if missing,
     * attaches views, computes maxHeight, shows the popup, then reports size and repositions
     * through update(true).
     */
    @TargetApi(22)
    public void show(View anchor) {
        if (Global.isFloatMode()) {
            FloatPaint.refresh();
        }
        if (Global.imeService != null) {
            if (Global.imeService.candidateView != null) {
                Global.imeService.candidateView.postInvalidate();
            }
            if (Global.imeService.softKeyboardView != null) {
                Global.imeService.softKeyboardView.postInvalidate();
            }
        }

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this, RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            popupWindow.setTouchable(true);
            // Without clipping, the popup can be placed partly beyond the screen edges.
            popupWindow.setClippingEnabled(false);
            popupWindow.setOnDismissListener(this);
            if (Global.sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // setAttachedInDecor exists only from API 22, matching the TargetApi annotation.
                popupWindow.setAttachedInDecor(false);
            }
        }

        if (Global.imeService != null) {
            if (Global.imeService.softKeyboardView == null) {
                // Each missing keyboard view is wrapped in an InputContainerView with a loading
                // view and prepared before attachViews asks the keymap view manager for the views.
                InputContainerView view = new InputContainerView(Global.imeService);

                Global.imeService.softKeyboardView = new
                        SoftKeyboardView(Global.imeService, view);
                view.setInputView(Global.imeService.softKeyboardView);
                view.setLoadingView(new SoftLoading());
                view.prepare();
            }
            if (Global.imeService.candidateView == null) {
                InputContainerView view = new InputContainerView(Global.imeService);

                Global.imeService.candidateView = new
                        CandidateView(Global.imeService, view);
                view.setInputView(Global.imeService.candidateView);
                view.setLoadingView(new CandLoading());
                view.prepare();
            }
            attachViews(Global.imeService.getKeymapViewManager().getInputView(), Global.imeService.getKeymapViewManager().getCandView());
        }

        startX = FloatModeManager.getLeft();
        // Y is kept negated, so the popup's Y is this value minus the spacer height, shifted by
        // the keymap top and the bottom offset; update() uses the same formula.
        startY = -FloatModeManager.getTop();

        if (Global.isPortrait) {
            maxHeight = popupWindow.getMaxAvailableHeight(anchor);
        } else {
            maxHeight = Global.screenHeight - Global.statusBarHeight;
        }
        // 根据view是否可见判断是否显示悬浮态
        if (!popupWindow.isShowing() && anchor != null && ViewCompat.isAttachedToWindow(anchor)) {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, startX, startY - containerParams.height + Global.getKeymapTopY() - FloatModeManager.getBottomOffset());
        }

        reportSize();
        update(true);
        FloatPaint.onFloatShow();
    }

    /**
     * Stores the combined input and candidate heights in option slot 2604 for portrait or 2605 for
     * landscape, and records the entry into game or tiny-voice float. It reads topView and
     * bottomView, which attachViews must have set.
     */
    private void reportSize() {
        if (Global.isPortrait) {
            Global.option.setShort(2604, topView.getHeight() + bottomView.getHeight());
        } else {
            Global.option.setShort(2605, topView.getHeight() + bottomView.getHeight());
        }

        if (Global.imeService != null
                && Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
            StatisticsManager2.getInstance().record(50173, 3);
        } else if (Global.imeService != null
                && Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
            StatisticsManager2.getInstance().record(50173, 2);
        }
    }

    /**
     * Dismissing the main popup runs onDismiss, which also closes and clears editPopup, so the
     * second check acts only when the main popup was not showing.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (editPopup != null) {
            editPopup.dismiss();
        }
    }

    /**
     * 设置切换按钮是否可见
     */
    public void setSwitchButtonVisible(boolean visible) {
        if (switchButton != null) {
            if (visible && switchButton.getVisibility() != View.VISIBLE) {
                switchButton.setVisibility(View.VISIBLE);
            } else if (!visible && switchButton.getVisibility() == View.VISIBLE) {
                switchButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Handles every button touch, routed by view id, and always returns true so each touch stream
     * stays with this listener. Id 4 drags the popup and shows the buttons; id 5 opens the edit
     * popup; id 6 closes the float or the game keyboard; id 8 switches the game keyboard to
     * tiny-voice state.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch on a float button first resets the current key action and refreshes
        // FloatPaint.
        KeyMap.currentAction.reset();
        if (Global.isFloatMode()) {
            FloatPaint.refresh();
        }
        if (view.getId() == 4) {
            // Updated on every move-button event, so a drag in progress keeps postponing any
            // pending hide task.
            lastTouchTime = System.currentTimeMillis();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveRawX = event.getRawX();
                    moveRawY = event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Drag offsets are applied to this captured origin rather than to the live
                    // position, so each move sets an absolute position.
                    startX = FloatModeManager.getLeft();
                    startY = -FloatModeManager.getTop();
                    moveButton.setImageBitmap(movePressedBitmap);
                    // Plain float state reveals both edit and quit; game-float reveals only edit;
                    // tiny-voice reveals neither.
                    if (Global.imeService.getCurentState() == Global.imeService.getFloatCandState()) {
                        editButton.setVisibility(View.VISIBLE);
                        quitButton.setVisibility(View.VISIBLE);
                    } else if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                        editButton.setVisibility(View.VISIBLE);
                    }
                    hasCrossedBottom = false;
                    // Any composition in progress is dropped before the float moves.
                    if (Global.imeService.inputStat.isComposing()) {
                        Global.imeService.inputEventHandler.getComposer().setShowText(null);
                        Global.imeService.inputEventHandler.clearCandidates();
                        Global.imeService.resetSysState();
                    }
                    Global.imeService.inputEventHandler.handleKey(40);
                    //添加menuPopView
                    if (Global.keymapPopupView != null) {
                        if (Global.keymapPopupView.isShowing()) {
                            Global.keymapPopupView.dismiss();
                        }

                        // Re-shows the keymap popup as type 19, the type that ACTION_UP and
                        // onDismiss close again.
                        Global.keymapPopupView.setPopupHandler((byte) 19);
                        Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getInputView());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                        StatisticsManager2.getInstance().record(50174, 3);
                    } else if (Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
                        StatisticsManager2.getInstance().record(50174, 2);
                    } else if (Global.option != null) {
                        //有移动时才记录统计
                        if (!(moveRawX == downRawX && moveRawY == downRawY)) {
                            if (Global.isPortrait) {
                                Global.option.addCount((short) 548);
                                ActionLogger.getInstance().log(66);
                            } else {
                                Global.option.addCount((short) 564);
                            }
                        }
                    }
                    downRawX = 0;
                    downRawY = 0;
                    moveRawX = 0;
                    moveRawY = 0;
                    startX = FloatModeManager.getLeft();
                    startY = -FloatModeManager.getTop();
                    // Ending a drag restores the normal move image, shows the buttons for a short
                    // time, and closes the type-19 menu.
                    updateMoveButtonImage();
                    //显示各按钮操作
                    showButtonsTemporarily();
                    //移动结束，更新编辑按钮
                    updateEditButtonImage();
                    if (Global.keymapPopupView.getType() == 19) {
                        Global.keymapPopupView.dismiss();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    //希望不小于0 不大于 宽高
                    moveRawX = event.getRawX();
                    moveRawY = event.getRawY();
                    // Offsets are measured from the down position, for example a down at X 300 and
                    // a move to X 340 gives offsetX 40.
                    float offsetX = moveRawX - downRawX;
                    float offsetY = moveRawY - downRawY;
                    //保证左右不在屏幕外面
                    if ((int) (startX + offsetX) >= 0
                            && (int) (startX + offsetX) <= Global.keyboardWidthDefault
                            - Global.floatWidth - FloatModeManager.getPadding().right
                            - FloatModeManager.getPadding().left) {
                        FloatModeManager.setLeft((int) (startX + offsetX));
                        FloatModeManager.setRight((int) (offsetX + (startX
                                + Global.floatWidth)));
                    } else if (startX + offsetX < 0) {
                        FloatModeManager.setLeft(0);
                        FloatModeManager.setRight(Global.floatWidth);
                    } else if (startX + offsetX > Global.keyboardWidthDefault
                            - Global.floatWidth - FloatModeManager.getPadding()
                            .right) {
                        FloatModeManager.setLeft(Global.keyboardWidthDefault
                                - Global.floatWidth - FloatModeManager.getPadding()
                                .right / 2 - FloatModeManager.getPadding().left);
                        FloatModeManager.setRight(Global.keyboardWidthDefault
                                - FloatModeManager.getPadding().right / 2 - FloatModeManager.getPadding
                                ().left);
                    }
                    //保证上下不超出屏幕
                    if (startY + offsetY <= -Global.bottomBarHeight - Global.floatTopMargin
                            && startY + offsetY >= -maxHeight + containerView
                            .getHeight() + FloatModeManager.getBottomOffset()) {
                        FloatModeManager.setTopY((int) (-startY - offsetY));
                    } else if (startY + offsetY >= -Global.bottomBarHeight - Global.floatTopMargin) {
                        FloatModeManager.setTopY(Global.bottomBarHeight + Global.floatTopMargin);
                    } else if (startY + offsetY < -maxHeight + containerView
                            .getHeight() + FloatModeManager.getBottomOffset()) {
                        FloatModeManager.setTopY(maxHeight - containerView
                                .getHeight() - FloatModeManager.getBottomOffset());
                    }
                    // Moves the popup to the new FloatModeManager position while the finger moves.
                    update(true);
                    if (Global.keymapPopupView.isShowing() && Global.keymapPopupView.getType() == 19) {
                        // 刷新位置信息
                        Global.keymapPopupView.update();
                    }
                    //是否拖动触发收起
                    if (event.getRawY() > (Global.screenHeight
                            - Global.bottomBarHeight - Global.floatTopMargin + 50 * Global.sysScale) && !hasCrossedBottom) {
                        hasCrossedBottom = true;
                        // 更新统计
                        if (Global.option != null) {
                            if (Global.isPortrait) {
                                Global.option.addCount((short) 544);
                                ActionLogger.getInstance().log(64);
                            } else {
                                Global.option.addCount((short) 560);
                            }
                        }
                        if (Global.imeService.getCurentState() == Global.imeService.getFloatCandState()) {
                            Global.imeService.inputEventHandler.handleKey(96);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (view.getId() == 5) { //编辑按钮
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The pressed image follows the state; in tiny-voice state the image is left
                    // unchanged.
                    if (Global.imeService.getCurentState() == Global.imeService.getFloatCandState()) {
                        editButton.setImageBitmap(editPressedBitmap);
                    } else if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                        editButton.setImageBitmap(gameEditPressedBitmap);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 更新统计
                    if (Global.option != null) {
                        if (Global.isPortrait) {
                            Global.option.addCount((short) 546);
                            ActionLogger.getInstance().log(68);
                        } else {
                            Global.option.addCount((short) 562);
                        }
                    }
                    // Opens the edit popup as a normal edit, not from the logo menu, and then
                    // restores the normal edit image.
                    showEditPopup(false);
                    // 设置按钮样式
                    updateEditButtonImage();
                    break;
                default:
                    break;
            }
        } else if (view.getId() == 6) { // 退出按钮
            // Key 40 is sent on press, and the exit action happens only on release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Global.imeService.inputEventHandler.handleKey(40);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // In the game states the game keyboard is marked closed and exited; otherwise key
                // 96 closes the float.
                if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()
                        || Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
                    GameKeyboardManager.getInstance().setGameKeyboardOpen(false);
                    Global.imeService.exitGameKeyBoard();
                } else {
                    Global.imeService.inputEventHandler.handleKey(96);
                }
                ActionLogger.getInstance().log(408);
            }
        } else if (view.getId() == 8) { // 切换按钮
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 隐藏编辑Popup
                    if (editPopup != null && editPopup.isShowing()) {
                        editPopup.dismiss();
                    }
                    if (switchButton != null && switchPressedBitmap != null) {
                        switchButton.setImageBitmap(switchPressedBitmap);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 模式切换统计
                    ActionLogger.getInstance().log(706);
                    if (switchButton != null && switchNormalBitmap != null) {
                        switchButton.setImageBitmap(switchNormalBitmap);
                    }
                    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                        Global.keymapPopupView.dismiss();
                    }
                    // Game corpus editing UI is torn down before the state changes.
                    if (GameCorpusSetting.getEditLayout() != null) {
                        GameCorpusSetting.getEditLayout().release();
                    }
                    if (GameCorpusSetting.getEditWindow() != null && GameCorpusSetting.getEditWindow().isShowing()) {
                        GameCorpusSetting.getEditWindow().dismiss();
                    }
                    // Switches only when the game keyboard state is not already 0; then the input
                    // service enters tiny-voice float state and the state is stored as 0.
                    if (GameKeyboardManager.getInstance().getCurrentState() != 0) {
                        Global.imeService.switchToFloatTinyVoiceCandState();
                        GameKeyboardManager.getInstance().setCurrentState(0);
                        // If the corpus was marked open, toggleGameCorpus flips it by whether the
                        // strip is currently shown; otherwise the strip is released and hidden.
                        if (GameKeyboardManager.getInstance().isGameCorpusViewOpen()) {
                            toggleGameCorpus();
                        } else {
                            releaseGameCorpus();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    //弹出编辑窗口 fromLogo:是否由Logo点击编辑弹出的Popup
    public void showEditPopup(boolean fromLogo) {
        if (Global.imeService.inputStat.isComposing()) {
            Global.imeService.inputEventHandler.getComposer().setShowText(null);
            Global.imeService.inputEventHandler.clearCandidates();
            Global.imeService.resetSysState();
        } else {
            if (Global.imeService.inputStat.getState() == 53) {
                Global.imeService.inputEventHandler.handleKey(4);
                Global.imeService.resetSysState();
                Global.imeService.keymapState.active = false;
            }
        }

        if (Global.bottomBarHeight > 0) {
            Global.imeService.inputEventHandler.update();
        }
        Global.imeService.inputEventHandler.handleKey(40);

        if (editPopup == null) {
            // The same object is stored as the input handler's floatPanel, which updateGameViews
            // checks to hide the switch button.
            editPopup = Global.imeService.inputEventHandler.floatPanel = new FloatEditPopupWin(getContext(), Global.screenHeight - (maxHeight - containerView.getHeight()));
        } else {
            editPopup.setMinY(Global.screenHeight - (maxHeight - containerView.getHeight()));
        }
        editPopup.setIsFromLogoMenu(fromLogo);
        if (editPopup != null && !editPopup.isShowing()) {
            editPopup.show();
        }
    }

    /**
     * Shows the buttons that fit the state, then schedules a check 2000 ms later that hides them
     * only if no move-button touch came in the last 1800 ms. Touching at t and again at t+1000
     * makes the first check see only 1000 ms and keep the buttons; a later check hides them.
     */
    public void showButtonsTemporarily() {
        if(timer==null) {
            timer = new Timer();
        }
        if (Global.imeService.getCurentState() == Global.imeService.getFloatCandState()) {
            if(editButton.getVisibility() != VISIBLE) {
                editButton.setVisibility(View.VISIBLE);
            }
			if(quitButton.getVisibility() != VISIBLE) {
                quitButton.setVisibility(View.VISIBLE);
            }
        } else if (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
            if(editButton.getVisibility() != VISIBLE) {
                editButton.setVisibility(View.VISIBLE);
            }
        }
        lastTouchTime = System.currentTimeMillis();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastTouchTime > 1800) {
                    // The hide is posted as message 0 so the views change on the handler's looper,
                    // not on the Timer thread.
                    handler.sendEmptyMessage(0);
                }
            }
        }, 2000);
    }

    /**
     * Re-attaches all views when the presence of gameContainer no longer matches the state
     * (missing in a game state, or present in the plain float state), otherwise just refreshes
     * params through initData. It then moves the shown popup to the FloatModeManager position and
     * shows the theme ornament when there is one. recal also lets the edit popup recompute its
     * position.
     */
    public void update(boolean recal) {
        if((gameContainer == null && (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState() ||
                 Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState())) 
                  || (gameContainer != null && Global.imeService.getCurentState() == Global.imeService.getFloatCandState())) {
            attachViews(Global.imeService.getKeymapViewManager().getInputView(), Global.imeService.getKeymapViewManager().getCandView());
        } else {
            initData();
        }
        if (editPopup != null && editPopup.isShowing() && recal) {
            editPopup.update();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            // Same Y formula as show(); width adds both paddings to the float width, and -1 keeps
            // the current height.
            popupWindow.update(FloatModeManager.getLeft(), -(FloatModeManager.getTop() + containerParams.height) + Global.getKeymapTopY() - FloatModeManager.getBottomOffset(),
                    FloatModeManager.getRight() - FloatModeManager.getLeft() + FloatModeManager.getPadding().left + FloatModeManager.getPadding().right,
                    -1);
        }

        // Needs softKeyboardView, which show() creates; the ornament is shown only when its offset
        // is positive, ornaments are enabled, and keyboard type is 2 or the input view is shown.
        if (Global.imeService.softKeyboardView.isKeymapReady()) {
            int height = Global.imeService.candidateView.heterotypeHandler.getOffsetY(true);
            if (height > 0 && ImePref.themeOrnEnabled) {
                if (Global.keyboardType == 2 || Global.imeService.inputEventHandler.imeService.isInputViewShown()) {
                    if (Global.imeService.inputEventHandler.themeOrnView == null) {
                        Global.imeService.inputEventHandler.themeOrnView = new ThemeOrnView(this, height);
                    }
                    Global.imeService.inputEventHandler.themeOrnView.show(Global.imeService.candidateView.getContainer(), height);
                }
            }
        }
    }

    /**
     * Overrides the View method, so any code that asks this view whether it is in edit mode gets
     * the edit popup's showing state rather than the tooling flag.
     */
    @Override
    public boolean isInEditMode() {
        return editPopup != null && editPopup.isShowing();
    }

    /**
     * The frame that covers the candidate and input area; attachViews moves it into the current
     * parent each time.
     */
    public ViewGroup getHandWritingContainer() {
        return this.handWritingContainer;
    }
}
