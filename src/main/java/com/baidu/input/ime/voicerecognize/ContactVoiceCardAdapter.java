/*
 * Shows the contacts or bare phone numbers found by voice input as horizontal cards. Tapping a
 * card either opens the dialer or commits text to the current input field. mType 0 selects dial
 * mode, and any other value selects text mode. A card with several numbers opens a keyboard-sized
 * FloatPopupWindow listing them. In dial mode each row dials, and in text mode a checkable list
 * with a confirm button commits the chosen entries. The popup is the shared state: each new dialog
 * dismisses and replaces it, and commitText, dialNumber and release dismiss it.
 */
package com.baidu.input.ime.voicerecognize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.voicerecognize.command.BaseVoiceCardCommand;
import com.baidu.input.layout.widget.CircleImageView;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContactVoiceCardAdapter extends RecyclerView.Adapter {
  private Context                          mContext;
  /**
   * One card per bean, in list order. A bean whose name is null is drawn as a bare-number card.
   */
  private CopyOnWriteArrayList<TelephoneBean>           beans;
  /**
   * Every number starts checked, and confirm commits each index that is absent here.
   */
  private CopyOnWriteArrayList<Integer>    uncheckedIndexes = new CopyOnWriteArrayList<>();
  /**
   * 0 means tapping dials the number. Any other value commits the contact's text into the editor
   * instead.
   */
  private int                              mType           = 0;
  private FloatPopupWindow                 popupWindow;
  private BaseVoiceCardCommand             command;

  /**
   * The bean whose popup is open. It is set just before showSelectionDialog, which reads it for
   * the list height and in the confirm handler.
   */
  private TelephoneBean selectedBean;

  public ContactVoiceCardAdapter(final Context context, final CopyOnWriteArrayList<TelephoneBean> beans,
                                 final int type, BaseVoiceCardCommand command) {
    this.mContext = context;
    this.mType    = type;
    this.beans    = beans;
    this.command = command;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent , final int viewType) {
    return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.contact_nlu_item,
        parent, false));
  }

  /**
   * Dismisses the number popup if one was ever created. Nothing else is freed here.
   */
  public void release(){
    if(popupWindow!= null){
      popupWindow.dismiss();
    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder , int position) {
    final TelephoneBean bean = beans.get(position);
    // Gives the row doubled outer edges. With screenScale 2, px is 10, so the first card gets
    // margins 20/10, the last gets 10/20 and middle cards get 10/10. A lone card fails both size >
    // 1 tests and gets 10/10.
    final int px = (int) (5 * Global.screenScale);
    RecyclerView.LayoutParams params =(RecyclerView.LayoutParams) ((MyViewHolder)holder).container.getLayoutParams();
    if(position == beans.size() - 1 && beans.size() > 1){
      params.setMargins(px, 0, px * 2, 0);
    } else if(position == 0 && beans.size() > 1){
      params.setMargins(px * 2, 0, px, 0);
    } else {
      params.setMargins(px, 0, px, 0);
    }
    // A non-null name marks a real contact. Otherwise the bean holds only a number, handled in the
    // else branch.
    if(bean.name != null) {
      ((MyViewHolder)holder).nameText.setText(bean.name);
      // Dial mode prefixes the first number with the "dial" string. Text mode shows the number
      // alone.
      if(mType == 0) {
        ((MyViewHolder)holder).numberText.setText(mContext.getString(R.string.dial) + " " + bean.numbers.get(0));
      } else {
        ((MyViewHolder)holder).numberText.setText(bean.numbers.get(0));
      }
      // Without an avatar, the icon falls back to a themed resource when HwTheme is enabled, or to
      // the default contact icon otherwise.
      if(bean.avatar != null) {
        ((MyViewHolder)holder).icon.setImageBitmap(bean.avatar);
      } else {
        if(HwTheme.isEnabled()){
          ((MyViewHolder)holder).icon.setImageResource(HuaweiUtils.getFlagValue(16));
        } else {
          ((MyViewHolder)holder).icon.setImageResource(R.drawable.icon_contacts_card_normal);
        }
      }
      // INVISIBLE rather than GONE keeps the arrow's width, so cards with and without extra
      // numbers line up.
      if(bean.numbers.size() > 1) {
        ((MyViewHolder)holder).moreIcon.setVisibility(View.VISIBLE);
      } else {
        ((MyViewHolder)holder).moreIcon.setVisibility(View.INVISIBLE);
      }
      ((MyViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View v) {
          // The command is told about every tap before any dial, commit or popup happens.
          command.onCardClicked();
          // With several numbers, selectedBean must be set before the dialog is built, because the
          // dialog reads selectedBean rather than its argument.
          if(bean.numbers.size() > 1){
            selectedBean = bean;
            showSelectionDialog(bean);
          } else if(mType == 0){
            dialNumber(bean.numbers.get(0));
          } else {
            // Commits "name:label number" using the first label and number. This needs labels to
            // be at least as long as numbers.
            commitText(bean.name + ":" + bean.labels.get(0) + " " +bean.numbers.get(0));
          }
        }
      });
    } else{
      ((MyViewHolder)holder).icon.setImageResource(R.drawable.icon_phone_card_normal);
      ((MyViewHolder)holder).nameText.setText(bean.numbers.get(0));
      ((MyViewHolder)holder).numberText.setText(R.string.dial);
      ((MyViewHolder)holder).moreIcon.setVisibility(View.INVISIBLE);
      ((MyViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
        // For a bare number, dial mode dials it and text mode commits just the digits string.
        @Override public void onClick(final View v) {
          command.onCardClicked();
          if(mType == 0){
            dialNumber(bean.numbers.get(0));
          } else {
            commitText(bean.numbers.get(0));
          }
        }
      });
    }
  }

  /**
   * Setting the composing text and then finishing it commits txt in one step and replaces any text
   * still being composed.
   */
  private void commitText(final String txt){
    if(popupWindow!= null){
      popupWindow.dismiss();
    }
    Global.imeService.getCurrentInputConnection().setComposingText(txt, 1);
    Global.imeService.getCurrentInputConnection().finishComposingText();
  }

  /**
   * 调起拨号界面并自动填充号码
   *
   */
  private void dialNumber(String number) {
    if(popupWindow != null){
      popupWindow.dismiss();
    }
    // Empty composing text that is then finished drops any pending composition before control
    // passes to the dialer.
    Global.imeService.getCurrentInputConnection().setComposingText("", 1);
    Global.imeService.getCurrentInputConnection().finishComposingText();
    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    // NEW_TASK is needed because the activity is started from the input method service, which is
    // not an Activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Global.imeService.startActivity(intent);
  }

  /**
   * Builds and shows a popup over the keyboard listing every number of bean. The only way out is a
   * dismiss call from a row, a button, the root view or one of the adapter's own paths.
   */
  private void showSelectionDialog(final TelephoneBean bean) {
    if(bean != null){
      if(popupWindow != null && popupWindow.isShowing()){
        popupWindow.dismiss();
      }
      final View view = LayoutInflater.from(mContext).inflate(R.layout.checkbox_textview, null);
      // A tap that reaches the inflated root view closes the popup.
      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View v) {
          if(popupWindow != null){
            popupWindow.dismiss();
          }
        }
      });
      // Each dialog starts with every row checked.
      uncheckedIndexes.clear();
      final TextView title = (TextView) view.findViewById(R.id.voice_card_dialog_title);
      if(mType == 0) {
        title.setText(bean.name);
      } else{
        title.setText(mContext.getString(R.string.voice_card_please_select_contact));
      }
      final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.voice_card_dialog_recyclerview);
      recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
      // More than three numbers caps the list at three 50-unit rows. At screenScale 2 that is 300
      // px, and the rest scroll. Three or fewer keep the layout height.
      if(selectedBean.numbers.size() > 3) {
        recyclerView.getLayoutParams().height = (int) (50f * 3 * Global.screenScale);
      }
      // Dial mode: each row dials directly, and a close button replaces the cancel/confirm bar.
      if(mType == 0) {
        recyclerView.setAdapter(new DialRecyclerAdapter(bean));
        view.findViewById(R.id.voice_card_dialog_close).setVisibility(View.VISIBLE);
        view.findViewById(R.id.voice_card_dialog_close).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            if(popupWindow != null){
              popupWindow.dismiss();
            }
          }
        });
      } else {
        // Theme-specific backgrounds for the two buttons and the divider apply only while HwTheme
        // is enabled.
        if(HwTheme.isEnabled()) {
          view.findViewById(R.id.voice_card_dialog_cancel).setBackgroundResource(HuaweiUtils.getFlagValue(7));
          view.findViewById(R.id.voice_card_dialog_confirm).setBackgroundResource(HuaweiUtils.getFlagValue(8));
          view.findViewById(R.id.spltLine).setBackgroundColor(0xFF008FA0);
        }
        recyclerView.setAdapter(new ContactRecyclerAdapter(bean));
        view.findViewById(R.id.voice_card_dialog_button_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.voice_card_dialog_cancel).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            if(popupWindow != null){
              popupWindow.dismiss();
            }
          }
        });
        view.findViewById(R.id.voice_card_dialog_confirm).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            StringBuilder builder = new StringBuilder();
            builder.append(selectedBean.name + ":");
            // If every row is unchecked, a toast asks for one and the popup stays open.
            if(selectedBean.numbers.size() == uncheckedIndexes.size()){
              // 请勾选一项
              ToastUtil.showTextRes(mContext, R.string.voice_card_please_select_one, Toast.LENGTH_SHORT);
            } else {
              // start marks the end of "name:" so a space goes only between entries. For numbers
              // [a, b, c] with labels [la, lb, lc] and uncheckedIndexes {1}, the result is
              // "name:la:a lc:c".
              final int start = builder.length();
              for(int i = 0; i < selectedBean.numbers.size(); i++){
                if(!uncheckedIndexes.contains(i)){
                  if(builder.length() > start){
                    builder.append(" ");
                  }
                  builder.append(selectedBean.labels.get(i) + ":" + selectedBean.numbers.get(i));
                }
              }
              commitText(builder.toString());
              if(popupWindow != null){
                popupWindow.dismiss();
              }
            }
          }
        });
      }
      // The window is sized to the keyboard and has clipping disabled, so it can be placed at the
      // negative offsets used below.
      popupWindow = new FloatPopupWindow(view);
      popupWindow.setDismissOutside(false);
      popupWindow.setWidth(Global.getKeyboardWidth());
      popupWindow.setHeight(Global.getKeyboardHeight());
      popupWindow.setClippingEnabled(false);
      popupWindow.prepare();
      // After a layout change the window is moved to the negated IME location, which is the same
      // offset used when it is shown in docked mode.
      popupWindow.setOnLayoutChangedListener(new FloatPopupWindow.OnLayoutChangedListener() {
        @Override
        public void onLayoutChanged() {
          if (popupWindow != null) {
            int[] point = new int[2];
            Global.getImeLocation(point);
            popupWindow.update(-point[0], -point[1], Global.getKeyboardWidth(), Global.getKeyboardHeight());
          }
        }
      });
      // In float mode it is anchored to the soft keyboard container and raised by floatOffsetY.
      // Otherwise it is anchored to the parent container and offset by the negated IME location.
      if(Global.isFloatMode()) {
        popupWindow.showAtLocation(Global.imeService.softKeyboardView.getContainer(), Gravity.NO_GRAVITY, 0,
            -Global.floatOffsetY);
      } else {
        int[] point = new int[2];
        Global.getImeLocation(point);
        popupWindow.showAtLocation(Global.imeService.getKeymapViewManager().getParentContainer(), Gravity.NO_GRAVITY, -point[0],
            -point[1]);
      }
    }
  }

  @Override
  public int getItemCount() {
    return beans.size();
  }

  /**
   * Card sizes are set in code as multiples of screenScale. At scale 2 the icon is 72 px wide with
   * 18 px margins, the number column is 230 px and the name text is 28 px.
   */
  class MyViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView icon;
    public TextView        nameText;
    public TextView        numberText;
    public ImageView       moreIcon;
    public LinearLayout container;

    public MyViewHolder(final View itemView) {
      super(itemView);
      container = (LinearLayout) itemView.findViewById(R.id.contacts_card_container);
      icon = (CircleImageView) itemView.findViewById(R.id.voice_card_icon_image);
      final int px = (int) (9 * Global.screenScale);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
      params.setMargins(px, px, px, px);
      params.width = (int) (36 * Global.screenScale);
      final View phoneLayout = itemView.findViewById(R.id.voice_card_number_layout);
      params = (LinearLayout.LayoutParams) phoneLayout.getLayoutParams();
      params.width = (int) (115 * Global.screenScale);
      nameText = (TextView) itemView.findViewById(R.id.voice_card_name);
      // COMPLEX_UNIT_PX makes the text size raw pixels, so it follows screenScale rather than the
      // system font scale.
      nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * Global.screenScale);
      nameText.setPadding(0, 0, 0, (int) (3 * Global.screenScale));
      numberText = (TextView) itemView.findViewById(R.id.voice_card_number);
      numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * Global.screenScale);
      moreIcon = (ImageView) itemView.findViewById(R.id.voice_card_more_image);
      params = (LinearLayout.LayoutParams) moreIcon.getLayoutParams();
      params.width = (int) (11 * Global.screenScale);
    }
  }

  /**
   * Shared by both popup adapters, so each of their row layouts must contain
   * voice_card_dialog_number as an ImeTextView.
   */
  class PopupViewholder extends RecyclerView.ViewHolder{

    public ImeTextView numberView;


    public PopupViewholder(final View itemView) {
      super(itemView);
      numberView = (ImeTextView) itemView.findViewById(R.id.voice_card_dialog_number);
    }
  }

  /**
   * Checkable list of one contact's numbers. A row's selected state means checked, and unchecked
   * rows are tracked in uncheckedIndexes.
   */
  class ContactRecyclerAdapter extends RecyclerView.Adapter {

    private TelephoneBean bean;

    public ContactRecyclerAdapter(final TelephoneBean bean){
      this.bean = bean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      // When HwTheme is enabled, each row gets a themed left compound drawable beside its text.
      final PopupViewholder holder = new PopupViewholder(LayoutInflater.from(mContext).
          inflate(R.layout.voice_card_dialog_contact_item, parent,
              false));
      if(HwTheme.isEnabled()) {
        final Drawable drawable = holder.numberView.getResources().
            getDrawable(HuaweiUtils.getFlagValue(17));
        holder.numberView.setCompoundDrawablesWithIntrinsicBounds
            (drawable, null, null, null);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      if(holder instanceof PopupViewholder){
        ((PopupViewholder)holder).numberView.setText(bean.labels.get(position) + " " + bean.numbers.get(position));
        ((PopupViewholder)holder).numberView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            // Checking a row removes its index from uncheckedIndexes, and unchecking adds it,
            // keeping the list as the set of excluded rows.
            v.setSelected(!v.isSelected());
            if(v.isSelected()){
              // Scans from the end and removes the first match. One match is enough because an
              // index is added only when a checked row is unchecked.
              for(int i = uncheckedIndexes.size() - 1; i >= 0; i--){
                if(uncheckedIndexes.get(i) == position){
                  uncheckedIndexes.remove(i);
                  break;
                }
              }
            } else{
              uncheckedIndexes.add(position);
            }
          }
        });
        ((PopupViewholder) holder).numberView.setSelected(true);
        // Holders are recycled, so every bind starts checked and then restores the unchecked state
        // from uncheckedIndexes.
        for (int i = uncheckedIndexes.size() - 1; i >= 0; i--) {
          if (uncheckedIndexes.get(i) == position) {
            ((PopupViewholder) holder).numberView.setSelected(false);
            break;
          }
        }
      }
    }

    @Override
    public int getItemCount() {
      return bean.numbers.size();
    }
  }

  /**
   * Lists one contact's numbers in dial mode. Tapping a row dials the number captured when that
   * row was bound.
   */
  class DialRecyclerAdapter extends RecyclerView.Adapter {

    private TelephoneBean bean;
    public DialRecyclerAdapter(final TelephoneBean bean){
      this.bean = bean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      return new PopupViewholder(LayoutInflater.from(mContext).
          inflate(R.layout.voice_card_dialog_telephone_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      if(holder instanceof PopupViewholder){
        ((PopupViewholder)holder).numberView.setText(bean.labels.get(position) + " " + bean.numbers.get(position));
        final String number = bean.numbers.get(position);
        ((PopupViewholder)holder).numberView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(final View v) {
            dialNumber(number);
          }
        });
      }
    }

    @Override
    public int getItemCount() {
      return bean.numbers.size();
    }
  }

  /**
   * numbers and labels are parallel lists: label i describes number i. numbers must be non-empty
   * because cards read index 0, and a null name marks a bare-number bean.
   */
  public static class TelephoneBean{
    public String   name;
    public CopyOnWriteArrayList<String> numbers;
    public CopyOnWriteArrayList<String> labels;
    public Bitmap avatar;

    public TelephoneBean(final String name, final CopyOnWriteArrayList<String> numbers, final CopyOnWriteArrayList<String> labels,
                         final Bitmap avatar) {
      this.name = name;
      this.numbers = numbers;
      this.labels = labels;
      this.avatar = avatar;
    }
  }
}
