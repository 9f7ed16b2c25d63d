/*
 * Shows the saved text symbols of the collection package as a three-column grid of square cells
 * and lets the user delete some of them. mState drives the screen: in state 1 it browses,
 * reloading the package from storage into items and opening a tapped symbol through IntentManager.
 * In state 2 it edits, where taps toggle a check mark and count selections; any other value
 * finishes the activity. The title button flips between 1 and 2 through setVisible, and the bottom
 * button asks for confirmation. A positive answer removes the checked items, writes the rest back
 * and returns to state 1, which reloads them, while the inner adapter draws each symbol's text
 * into a cached bitmap sized to the cell.
 */
package com.baidu.input.layout.store.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.layout.AbsLayoutWrapper;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;

/**
 * SYM Collection Layout wrapping class
 */
@SuppressLint("InflateParams")
public final class SYMCollectionWrapper extends AbsLayoutWrapper implements
		android.content.DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, View.OnClickListener, Runnable {
	private GridView gridView;
	private ArrayList<SymCollectionItem> items;
	private SymCollectionAdapter adapter;
	private TextView titleButton;
	private TextView bottomButton;
	/**
	 * Screen mode: 1 browse, 2 edit; getLayoutHeight returns it, so onShow reapplies the current
	 * mode.
	 */
	private int mState = 1;
	/**
	 * Cell size in pixels; the height is set equal to the width whenever browse mode is applied.
	 */
	private int itemHeight = 0;
	private int itemWidth = 0;
	private ProgressDialog progressDialog;
	private AlertDialog confirmDialog;
	/**
	 * Whether the collection tip is still to be shown once
	 */
	private boolean showTip;
	private SymPkgInfo collectionPkg;
	private View contentView;
	/**
	 * Count of items whose check is 2; shown on the delete button and reset on entering edit mode
	 * or deleting.
	 */
	private int mDeleteCount = 0;

	/**
	 * Joins a symbol's text and its index in the string passed on when a browsed symbol is opened.
	 */
	public static String separator = "----";

	public SYMCollectionWrapper(final ImeLayoutActivity activity,
			final boolean showTip) {
		super(activity);
		StrGroup.loadResources(activity,true);
		SysInfo.init(activity);
		SysInfo.updateMetrics(activity.getResources());
		SysInfo.init(activity);
		this.showTip = showTip;
		// Sets default package metadata before any load; loadCollection later replaces the object.
		intiCollectionInfo();

		this.contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.sym_collection_manage, null);
		this.gridView = (GridView) this.contentView.findViewById(R.id.list);
		this.bottomButton = (ImeTextView) this.contentView
				.findViewById(R.id.bt_bottom);
		setupViews();
		this.bottomButton.setOnClickListener(this);

		this.items = new ArrayList<SymCollectionItem>();
		// The adapter must exist before configureGrid, which hands it the cell width.
		this.adapter = new SymCollectionAdapter(activity, this, getActivity()
				.getLayoutInflater());
		configureGrid(activity);
		this.gridView.setAdapter(adapter);
	}

	private void setupViews() {
		this.contentView.findViewById(R.id.banner_imageview).setVisibility(
				View.INVISIBLE);
		ActivityTitle activityTitle = (ActivityTitle) this.contentView
				.findViewById(R.id.action_bar);
		activityTitle.setListener(this);
		activityTitle.setHeading(getActivity().getString(R.string.add_sym_title));
		titleButton = (ImeTextView) contentView.findViewById(R.id.bt_title);
		this.titleButton.setOnClickListener(this);
		titleButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Load collection data
	 */
	public void loadCollection() {
		collectionPkg = null;
		// The loaded package replaces the default one; it may be null, which applyState checks
		// before reading its list.
		collectionPkg = TextSymbolManager.loadPkg(getActivity(),
				"collection", false);
	}

	public void saveCollection() {
		// Names are written in grid order, so the saved package order follows items.
		ArrayList<String> l = new ArrayList<String>();
		if (items != null) {
			for (SymCollectionItem bi : items) {
				l.add(bi.name);
			}
		}
		TextSymbolManager
				.savePkgInfo(FilesManager.getInstance().getFilePath("collection"),
						l, 0, collectionPkg);
		adapter.notifyDataSetChanged();
	}

	public void intiCollectionInfo() {
		collectionPkg = new SymPkgInfo();
		collectionPkg = new SymPkgInfo();
		collectionPkg.mName = "collection";
		collectionPkg.mCate = collectionPkg.mName;
		collectionPkg.mImeCode = "0";
		collectionPkg.mVesion = "0";
		// The package id comes from the built-in symbol collection entry.
		collectionPkg.mUID = EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION
				.getId() + "";
	}

	private void configureGrid(final Activity activity) {
		this.gridView.setNumColumns(3);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width less 2 pixels, split in three; e.g. 1080 gives 359 per cell.
		this.itemWidth = (dm.widthPixels - 2) / 3;
		this.adapter.setWidth(this.itemWidth);
	}

	@Override
	public View getContentView() {
		return this.contentView;
	}

	@Override
	public void setLayoutMode(int mode) {
		this.mState = mode;
		applyState();
	}

	private void applyState() {
		switch (this.mState) {
		case 1: {
			// Items are rebuilt from storage each time, so unsaved check marks are discarded;
			// check 0 hides the checkbox.
			this.items.clear();
			loadCollection();
			if (collectionPkg != null && collectionPkg.mList != null) {
				for (int i = 0; i < collectionPkg.mList.size(); i++) {
					SymCollectionItem infor = new SymCollectionItem();
					infor.name = collectionPkg.mList.get(i).text;
					infor.id = i;
					infor.check = 0;
					this.items.add(infor);
				}
			}
			this.itemHeight = this.itemWidth;

			this.adapter.setHeight(this.itemHeight);

			// An empty collection shows the error hint instead of the grid.
			if (items.size() == 0) {
				contentView.findViewById(R.id.err_hint).setVisibility(
						View.VISIBLE);
				this.gridView.setVisibility(View.GONE);
			} else {
				contentView.findViewById(R.id.err_hint)
						.setVisibility(View.GONE);
				this.gridView.setVisibility(View.VISIBLE);
			}
			this.adapter.setItems(this.items, false);
			this.adapter.notifyDataSetChanged();
			this.titleButton.setText(R.string.edit);
			bottomButton.setVisibility(View.GONE);
			// The tip appears only the first time browse mode is applied.
			if (showTip) {
				showTip = false;
				ToastUtil.showTextRes(getActivity(),
						R.string.sym_collection_tip, Toast.LENGTH_SHORT);
			}
			break;
		}
		case 2: {// edit state
			// check 1 shows an empty checkbox on every cell; the delete button stays hidden until
			// one is checked.
			for (SymCollectionItem item : this.items) {
				item.check = 1;
			}
			this.adapter.notifyDataSetChanged();
			this.mDeleteCount = 0;
			this.titleButton.setText(R.string.bt_cancel);
			this.bottomButton.setText(getActivity().getString(
					R.string.delete));
			bottomButton.setVisibility(View.GONE);
			break;
		}
		// Any other mode, such as the 0 that setVisible(false) gives from browse, closes the
		// screen.
		default: {
			getActivity().finish();
			break;
		}
		}
	}

	@Override
	public int getLayoutHeight() {
		return this.mState;
	}

	@Override
	public void setVisible(boolean visible) {
		// From browse, true enters edit (2) and false gives 0, which finishes; from any other
		// state the screen returns to browse.
		int mode = 1;
		switch (this.mState) {
		case 1:
			mode = visible ? 2 : 0;
			break;

		default:
			mode = 1;
		}
		setLayoutMode(mode);
	}

	@Override
	public void onShow() {
		setLayoutMode(getLayoutHeight());
	}

	@Override
	public void onHide() {
		dismissProgress();
		dismissConfirmDialog();
	}

	private void dismissConfirmDialog() {
		if (this.confirmDialog != null) {
			this.confirmDialog.dismiss();
			this.confirmDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.banner_back:
			getActivity().finish();
			break;
		case R.id.bt_title:
			setVisible(true);
			// Logged only when this click has just entered edit mode.
			if (this.mState == 2) {
				ActionLogger.getInstance().logAction(214);
			}
			break;
		case R.id.thumb:
		case R.id.check:
			// The tag is the item that the adapter's getView binds to both the thumbnail and the
			// checkbox.
			SymCollectionItem item = (SymCollectionItem) view.getTag();
			if (this.mState == 1) {
				// The target gets the text and its index joined by separator, e.g. "abc" at index
				// 3 gives "abc----3".
				IntentManager.startTarget(getActivity() ,
						(byte) 75,
						item.name + SYMCollectionWrapper.separator + item.id);
			} else {
				// Toggles between 1 and 2 and keeps mDeleteCount in step; e.g. two checked cells
				// label the button with the delete text plus "(2)" and show it, while zero hides
				// it.
				if (item.check == 2) {
					item.check = 1;
					mDeleteCount--;
				} else {
					item.check = 2;
					mDeleteCount++;
				}
				this.adapter.notifyDataSetChanged();
				String mDeleteCountText = (this.mDeleteCount > 0) ? "("
						+ this.mDeleteCount + ")" : "";
				bottomButton.setText(getActivity().getString(
						R.string.delete)
						+ mDeleteCountText);
				bottomButton.setVisibility(this.mDeleteCount > 0 ? View.VISIBLE
						: View.GONE);
			}
			break;
		case R.id.bt_bottom: {
			showConfirmDialog(
					getActivity().getString(R.string.sym_delete_confirm), this);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 删除选中的熟
	 */
	public void delete() {
		// Checked items are removed from a copy while the original is iterated, then items takes
		// the survivors; the result is saved, and browse mode reloads it from storage.
		ArrayList<SymCollectionItem> ar = new ArrayList<SymCollectionItem>();
		ar.addAll(items);
		for (SymCollectionItem item : items) {
			if (item.check == 2) {
				ar.remove(item);
			}
		}
		items.clear();
		mDeleteCount = 0;
		items.addAll(ar);
		saveCollection();
		this.setLayoutMode(1);
	}

	/**
	 * SYM collection information
	 */
	public static class SymCollectionItem {
		/**
		 * Index in the loaded package; check is 0 in browse, 1 unchecked, 2 checked; bitmap caches
		 * the rendered text.
		 */
		public int id;
		public String name;
		public int check;
		public Bitmap bitmap;
	}

	/**
	 * Adapter
	 */
	public class SymCollectionAdapter extends BaseAdapter {
		public class ViewHolder {
			public ImageView thumbView;
			public ImageView checkView;
		}

		/**
		 * The adapter's own copy of the items; setItems fills it, replacing the contents unless
		 * isAppend is set.
		 */
		private ArrayList<SymCollectionItem> itemList = new ArrayList<SymCollectionItem>();
		private LayoutInflater inflater;
		private View.OnClickListener clickListener;
		private int itemHeight;
		private int itemWidth;
		private float textSize;
		private Drawable uncheckedDrawable = null;
		private Drawable checkedDrawable = null;

		public void setWidth(int width) {
			this.itemWidth = width;
		}

		public void setHeight(int height) {
			this.itemHeight = height;
		}

		public SymCollectionAdapter(Context context,
				View.OnClickListener clickListener, LayoutInflater inflater) {
			this.clickListener = clickListener;
			this.inflater = inflater;
			// Starting text size is 17 scaled by screen density; renderLabelBitmap may shrink it
			// for each label.
			textSize = Global.density * 17;
			uncheckedDrawable = inflater.getContext().getResources()
					.getDrawable(R.drawable.circle_checkbox_false);
			checkedDrawable = createCheckboxDrawable(inflater.getContext()
					.getResources());
		}

		public int setItems(ArrayList<SymCollectionItem> items, boolean isAppend) {
			// A null list leaves the adapter unchanged and returns 0; otherwise the new count is
			// returned.
			if (items == null)
				return 0;
			if (!isAppend) {
				this.itemList.clear();
			}
			this.itemList.addAll(items);
			this.notifyDataSetChanged();
			return this.itemList.size();
		}

		public final SymCollectionItem getItemAt(int position) {
			if (position < 0 || position >= this.itemList.size())
				return null;
			return this.itemList.get(position);
		}

		@Override
		public int getCount() {
			return this.itemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; getItemAt is used for lookups and returns null outside the range.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pointion, View view, ViewGroup parent) {
			ViewHolder vh;
			// Cell size is applied only when a cell is inflated; recycled cells keep the size they
			// were made with.
			if (view == null) {
				RelativeLayout itemView = (RelativeLayout) this.inflater
						.inflate(R.layout.sym_collection_item, parent, false);
				ViewGroup.LayoutParams lp = itemView.getLayoutParams();
				lp.height = this.itemHeight;
				lp.width = this.itemWidth;

				vh = new ViewHolder();
				vh.thumbView = (ImageView) itemView.findViewById(R.id.thumb);
				vh.checkView = (ImageView) itemView.findViewById(R.id.check);

				itemView.setTag(vh);

				view = itemView;

			} else {
				vh = (ViewHolder) view.getTag();
			}
			view.setId(pointion);
			// The first two columns get a 1 pixel right and bottom padding, the last column only
			// the bottom one; e.g. position 5 falls in column 2.
			int row = 3;
			if (pointion % row == 0) {
				view.setPadding(0, 0, 1, 1);
			} else if (pointion % row == 1) {
				view.setPadding(0, 0, 1, 1);
			} else if (pointion % row == row - 1) {
				view.setPadding(0, 0, 0, 1);
			}

			SymCollectionItem infor = getItemAt(pointion);
			// The text is rendered once per item and reused until the bitmap is recycled.
			if (infor.bitmap == null || infor.bitmap.isRecycled()) {
				infor.bitmap = renderLabelBitmap(infor.name, this.itemWidth,
						this.itemHeight);
			}

			// Bitmaps larger than the cell are scaled down to fit; smaller ones are centered at
			// full size.
			if (infor.bitmap.getHeight() > this.itemHeight
					|| infor.bitmap.getWidth() > this.itemWidth) {
				vh.thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				vh.thumbView.setScaleType(ImageView.ScaleType.CENTER);
			}
			vh.thumbView.setImageBitmap(infor.bitmap);
			vh.checkView.setOnClickListener(this.clickListener);
			vh.thumbView.setOnClickListener(this.clickListener);

			// check 0 removes the checkbox background, so browse mode shows none.
			if (infor.check == 1) {
				vh.checkView.setBackgroundDrawable(uncheckedDrawable);
			} else if (infor.check == 2) {
				vh.checkView.setBackgroundDrawable(checkedDrawable);
			} else if (infor.check == 0) {
				vh.checkView.setBackgroundDrawable(null);
			}
			vh.checkView.setTag(infor);
			vh.thumbView.setTag(infor);
			return view;
		}

		public final Bitmap renderLabelBitmap(String labelText, int width,
				int height) {
			if (labelText == null)
				return null;

			Bitmap labelBitmap = null;
			// Each newline-separated line is drawn as its own row; the widest line sets the bitmap
			// width.
			String[] label = labelText.split("\n", 0);
			Paint paint = new ImeBasePaint();
			float thumbNailTextSize = this.textSize;
			paint.setTextSize(thumbNailTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.DEFAULT);

			float maxWidth = 0;
			String maxWidthStr = "";
			for (String subLabel : label) {
				float currWidth = paint.measureText(subLabel);
				if (currWidth > maxWidth) {
					maxWidth = currWidth;
					maxWidthStr = subLabel;
				}
			}
			// Shrinks the size when the widest line is wider than the cell; e.g. size 34, a 500 px
			// line and a 359 px cell give (int)(34*359/500 - 1) = 23.
			shrinkTextSize(width, maxWidth, paint);
			int labelWidth = (int) paint.measureText(maxWidthStr);
			// If shrinking more than halved the width, the text switches to bold and is measured
			// again.
			if (maxWidth > (labelWidth << 1)) {
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				labelWidth = (int) paint.measureText(maxWidthStr);
			}
			maxWidth = labelWidth;
			// Rows are spaced at 16/15 of the text size; e.g. size 23 and two lines give 49.06, so
			// the bitmap is 50 pixels tall.
			float textHeight = (paint.getTextSize() * label.length * 16) / 15;
			Rect r = new Rect(0, 0, (int) maxWidth + 1, (int) textHeight + 1);
			if (r.width() > 0 && r.height() > 0) {
				labelBitmap = Bitmap.createBitmap(r.width(), r.height(),
						Bitmap.Config.ARGB_8888);
				Canvas lableCanvas = new Canvas(labelBitmap);
				// The first baseline sits at nine tenths of the text size, and each later row
				// moves down one row height.
				int baseline = (int) (paint.getTextSize() * 9 / 10);
				// This works out to 0, because the bitmap is only one pixel wider than the widest
				// line.
				int start = (int) ((r.width() - (maxWidth * thumbNailTextSize / thumbNailTextSize)) / 2.0f);

				for (String subLabel : label) {
					lableCanvas.drawText(subLabel, start, baseline, paint);
					baseline += (int) ((paint.getTextSize() * 16) / 15);
				}

				lableCanvas.save();
				lableCanvas.restore();
			}
			return labelBitmap;
		}

		public final void shrinkTextSize(int maxWidth, float textWidth,
				Paint paintOfText) {
			// Only ever shrinks; text that already fits keeps its size.
			if (textWidth > maxWidth) {
				paintOfText.setTextSize((int) (paintOfText
						.getTextSize() * maxWidth / textWidth - 1));
			}
		}
	}

	private final void showConfirmDialog(String message,
			android.content.DialogInterface.OnClickListener listener) {
		// The same listener handles both buttons; the dialog is kept so onHide can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(Global
				.identityContext(getActivity()));

		builder.setMessage(message);

		builder.setPositiveButton(R.string.bt_yes, listener);

		builder.setNegativeButton(R.string.bt_no, listener);

		this.confirmDialog = builder.create();
		AcgfontUtils.showDialog(this.confirmDialog);
	}

	private final void dismissProgress() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void run() {
		// Closes any progress dialog and returns to browse, which reloads the collection.
		dismissProgress();
		setLayoutMode(1);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Drops the reference once the progress dialog is gone, so dismissProgress skips it.
		this.progressDialog = null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the positive button acts, deleting the checked items.
		case DialogInterface.BUTTON_POSITIVE:
			delete();
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;

		default:
			break;
		}

	}

	/**
	 * 取得checkbox图片
	 * 
	 * @param resources
	 *            填充资源
	 */
	public static Drawable createCheckboxDrawable(Resources resources) {
		// Decodes the unchecked circle and tints it with SRC_IN, so the image keeps its alpha
		// shape but takes one fixed color for the checked look.
		BitmapDrawable tempDrawable = new BitmapDrawable(resources,
				BitmapFactory.decodeResource(resources,
						R.drawable.circle_checkbox_false));
		int filterColor = 0xFF2181D9;
		tempDrawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		return tempDrawable;
	}
}
