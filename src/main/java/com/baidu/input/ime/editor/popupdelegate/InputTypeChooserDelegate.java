/*
 * Builds a scrollable chooser of input types inside the keymap popup view, grouped into Chinese
 * and international sections, with close and settings entries. The constructor gets leaf nodes
 * from a presenter for the current orientation and turns them into title and item rows in
 * buildItems. It then inflates the layout, sizes the list and attaches InputTypeAdapter. Tapping
 * an unselected row marks its node selected and dismisses the popup, while the selected row, the
 * close button or the container only dismiss. Drawing and raw touch callbacks are empty because
 * the inflated views handle input; updateLayout only records offsets from the IME location.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.DensityUtils2;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.interfaces.ILanguageTreeLeafNode;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.presenter.InputTypeSwitchPresenter;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.util.ArrayList;
import java.util.List;

public class InputTypeChooserDelegate extends AbsPopupDelegate {

    /**
     * These hold the negated IME screen coordinates set by updateLayout, so a location of (0,
     * 1200) gives 0 and -1200. getExtraHeight returns offsetX and getBottomOffset returns offsetY.
     */
    private int offsetX;
    private int offsetY;

    private RecyclerView recyclerView;

    private final Function<InputType, String> typeNamer = new Function<InputType, String>() {
        @Override
        public String apply(InputType type) {
            return type.getName();
        }
    };

    private final Function<Layout, String> layoutNamer = new Function<Layout, String>() {
        @Override
        public String apply(Layout layout) {
            // When the parent has one layout, only the parent name is shown. Otherwise the layout
            // name is added in parentheses, so parent "X" with layouts "A" and "B" labels A as "X
            // (A)".
            return 1 == layout.getParent().getLayouts().size() ? layout.getParent().getName()
                    : layout.getParent().getName() + " (" + layout.getName() + ")";
        }
    };

    private final int maxVisibleItems;
    private final InputTypeSwitchPresenter presenter;
    private final List<ILanguageTreeLeafNode> leafNodes;

    /**
     * Flat row list, also used by the adapter. Each non-empty group is a title row followed by its
     * input type rows, kept in leafNodes order.
     */
    private final List<ItemObject> items;

    public InputTypeChooserDelegate(KeymapPopupView view) {
        super(view);

        // Caps the list height before it starts to scroll: 6 rows in portrait, 4 otherwise.
        maxVisibleItems = Global.isPortrait ? 6 : 4;
        presenter = new InputTypeSwitchPresenter(LanguageManager.getInstance().getLanguageSetting(Global.isPortrait));
        leafNodes = presenter.getLeafNodes();
        items = new ArrayList<>();

        setupViews();
    }

    private Context getContext() {
        return popupView.getContext();
    }

    private void setupViews() {
        // Clears any earlier children first, because inflate below attaches the layout to
        // popupView.
        popupView.removeAllViews();

        // buildItems must run before computeListHeight and before the adapter is created, since
        // both read items.
        buildItems();

        View root = View.inflate(popupView.getContext(), R.layout.layout_input_type_select, popupView);

        final View shadowView = root.findViewById(R.id.shadow_view);
        // The shadow overlay is shown only in night mode.
        if (ImePref.nightMode) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }

        View closeBtn = root.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View container = root.findViewById(R.id.container);
        // Taps on the container around the list dismiss the popup, the same as the close button.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View settingItem = root.findViewById(R.id.layout_item);
        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLanguageSettings();
            }
        });

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        final RelativeLayout rv_container = (RelativeLayout) root.findViewById(R.id.recycler_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        ViewGroup.LayoutParams params = rv_container.getLayoutParams();
        // The height is fixed before the adapter is set, so beyond the cap the list scrolls
        // instead of growing.
        params.height = computeListHeight();
        rv_container.setLayoutParams(params);

        recyclerView.setAdapter(new InputTypeAdapter(items));

    }

    /**
     * Starts the language and input type settings activity in a new, cleared task. It then
     * dismisses the popup and, when the service exists, hides the keyboard and the floating window
     * content.
     */
    private void openLanguageSettings() {
        Intent intent = new Intent(getContext(), LanguageAndInputTypeSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_uid", 48424);
        IntentManager.startIntent(getContext(), intent, (byte) 34);
        finish();
        if (null != Global.imeService) {
            Global.imeService.hideSoft(true);
            FloatWindowManager.getInstance(Global.imeService).hideContentAnimated();
        }
    }

    private void buildItems() {
        final List<ItemObject> cnItems = new ArrayList<>();
        final List<ItemObject> interItems = new ArrayList<>();
        // Every other high byte, including zero, puts the node in the Chinese group.
        for (ILanguageTreeLeafNode node : leafNodes) {
            // a high byte of 0x01 marks an international input type
            if ((node.getType() & ~0xffffff) == 0x1000000) {
                interItems.add(new ItemObject(TYPE_INPUT_TYPE, null, node));
            } else {
                cnItems.add(new ItemObject(TYPE_INPUT_TYPE, null, node));
            }
        }

        // An empty group gets no title. The last row of each group is flagged so the adapter hides
        // its divider.
        if (cnItems.size() > 0) {
            items.add(new ItemObject(TYPE_TITLE, getContext().getString(R.string.input_type_cn), null));
            ItemObject lastOne = cnItems.get(cnItems.size() - 1);
            lastOne.lastInGroup = true;
            items.addAll(cnItems);
        }

        if (interItems.size() > 0) {
            items.add(new ItemObject(TYPE_TITLE, getContext().getString(R.string.input_type_intl), null));
            ItemObject lastOne = interItems.get(interItems.size() - 1);
            lastOne.lastInGroup = true;
            items.addAll(interItems);
        }
    }

    /**
     * Title rows count as 17 dp and input type rows as 48 dp, but size() counts only leaf nodes,
     * not titles. With 3 Chinese and 2 international nodes in portrait, 5 ≤ 6, so the height is
     * 5×48 + 2×17 = 274 dp. Above the cap the height is maxVisibleItems rows plus one title minus
     * 1 px, e.g. 6×48 + 17 = 305 dp less 1 px.
     */
    private int computeListHeight() {
        if (size() <= maxVisibleItems) {
            int height = 0;
            for (ItemObject item : items) {
                height += item.type == TYPE_TITLE
                        ? (int) DensityUtils2.dpToPx(17)
                        : (int) DensityUtils2.dpToPx(48);
            }
            return height;
        } else {
            return (int) (DensityUtils2.dpToPx(48) * maxVisibleItems + DensityUtils2.dpToPx(17) - 1);
        }
    }

    /**
     * Dismisses through the global popup view reference and does nothing when that reference is
     * null.
     */
    private void finish() {
        if (null != Global.keymapPopupView) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected void drawContent(Canvas c) {

    }

    @Override
    protected void onTouchDownAt(int x, int y) {

    }

    @Override
    protected void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {

    }

    @Override
    protected int getViewWidth() {
        return Global.getKeyboardWidth();
    }

    @Override
    protected int getViewHeight() {
        return Global.getKeyboardHeight();
    }

    @Override
    public int getExtraHeight() {
        return offsetX;
    }

    @Override
    public int getBottomOffset() {
        return offsetY;
    }

    @Override
    protected void initSizes() {

    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void updateLayout() {
        final int[] location = new int[2];
        Global.getImeLocation(location);
        offsetX = -location[0];
        offsetY = -location[1];
    }

    @Override
    public boolean useDefaultPlacement() {
        return false;
    }

    @Override
    protected int computeArrowTop(int segTop) {
        return 0;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    /**
     * Returns 0 when CollectionUtil reports leafNodes as empty, so a missing list does not fail
     * here.
     */
    private int size() {
        return CollectionUtil.isEmpty(leafNodes) ? 0 : leafNodes.size();
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_INPUT_TYPE = 1;

    /**
     * type picks the view holder. content is the text of title rows, node is the leaf behind input
     * type rows, and lastInGroup hides the row's divider.
     */
    class ItemObject {
        private int type;
        private String content;
        private ILanguageTreeLeafNode node;
        private boolean lastInGroup;

        ItemObject(int type, String content, ILanguageTreeLeafNode node) {
            this.type = type;
            this.content = content;
            this.node = node;
        }
    }

    class InputTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ItemObject> items;

        private InputTypeAdapter(List<ItemObject> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        private ItemObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_TITLE: {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.layout_input_type_select_title, parent, false);
                    return new TitleViewHolder(view);
                }
                case TYPE_INPUT_TYPE:
                default: {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.layout_input_type_select_item, parent, false);
                    return new InputTypeViewHolder(view);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Switches on the holder's view type, which getItemViewType took from the row's type
            // field.
            switch (holder.getItemViewType()) {
                case TYPE_TITLE: {
                    TitleViewHolder vh = (TitleViewHolder) holder;
                    vh.label.setText(getItem(position).content);
                }
                break;

                case TYPE_INPUT_TYPE: {
                    InputTypeViewHolder vh = (InputTypeViewHolder) holder;

                    ILanguageTreeLeafNode node = getItem(position).node;
                    vh.node = node;
                    vh.label.setText(getNodeLabel(node));

                    // Every branch sets both the radio state and the label color, because recycled
                    // holders keep the state of the row bound before. Selected rows use the theme
                    // foreground color or the selected color; other rows use the normal color.
                    if (node.isSelected()) {
                        vh.radio.setChecked(true);
                        if (HwTheme.isEnabled()) {
                            vh.label.setTextColor(ThemeColors.getFgColor());
                        } else {
                            vh.label.setTextColor(getContext().getResources().getColor(R.color.layout_name_selected_color));
                        }
                    } else {
                        vh.radio.setChecked(false);
                        vh.label.setTextColor(getContext().getResources().getColor(R.color.layout_name_normal_color));
                    }
                    // The divider is hidden only for the row that buildItems flagged as the last
                    // in its group.
                    if (getItem(position).lastInGroup) {
                        vh.bottomLine.setVisibility(View.GONE);
                    } else {
                        vh.bottomLine.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        private TitleViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_layout);
        }
    }

    class InputTypeViewHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private RadioButton radio;
        private View bottomLine;

        /**
         * Set on every bind so the click listener acts on the row currently shown. Before the
         * first bind it is null, and clicks are ignored.
         */
        ILanguageTreeLeafNode node;

        private InputTypeViewHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.tv_layout);
            radio = (RadioButton) itemView.findViewById(R.id.radio_layout);
            if (HwTheme.isEnabled()) {
                radio.setButtonDrawable(HuaweiUtils.getFlagValue(6));
            }
            bottomLine = itemView.findViewById(R.id.bottom_line);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (node != null) {
                        // A tap on the row that is already checked only dismisses the popup.
                        // Otherwise the radio and label change at once, the node is marked
                        // selected, and then the popup is dismissed.
                        if (radio.isChecked()) {
                            finish();
                        } else {
                            int color = HwTheme.isEnabled()
                                    ? ThemeColors.getFgColor()
                                    : getContext().getResources().getColor(R.color.layout_name_selected_color);
                            radio.setChecked(true);
                            label.setTextColor(color);
                            node.setSelected(true);
                            finish();
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns the InputType name, or the layout label from layoutNamer. It gives "" for a null
     * node, for other data types, or when naming throws any exception.
     */
    private String getNodeLabel(ILanguageTreeLeafNode node) {
        String label = "";
        try {
            label = node == null
                    ? ""
                    : node.getData() instanceof InputType
                    ? typeNamer.apply((InputType) node.getData())
                    : node.getData() instanceof Layout
                    ? layoutNamer.apply((Layout) node.getData())
                    : "";
        } catch (Exception e1) {
            // ignore
        }
        return label;
    }

    @Override
    protected void onLayoutChanged() {
        // Recomputes the offsets from the current IME location before asking the popup view to
        // update.
        updateLayout();
        popupView.update();
    }

}
