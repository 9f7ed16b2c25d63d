/*
 * Drives the search suggestion area: a list of matching history entries and suggestions, with a
 * hot-words panel shown in its place when the list is empty. Views and data come from the handler
 * and are bound lazily on the first refreshSuggestions call. After that, each refresh switches
 * between the list and the hot words and notifies the adapter. Taps on hot words, rows, the footer
 * and each row's up button go to the listener, and a long press on a history row offers to delete
 * it.
 */
package com.baidu.input.search.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.pub.Global;
import com.baidu.input.search.HotWordsParser;
import com.baidu.input.search.db.HistoryManager;

import java.util.List;

public class SearchSuggestPresenter {
	private Context mContext;
	private ISuggestListener listener;
	private SearchSuggestHandler handler;
	private SearchHotWordsView hotWordsView = null;
	private SearchExtListView listView = null;
	private SearchExtScrollView scrollView = null;
	private VelocityTracker velocityTracker;
	private SearchListViewAdapter adapter = null;

	public SearchSuggestPresenter(Context context, SearchSuggestHandler handler,
			ISuggestListener listener) {
		this.mContext = context;
		this.handler = handler;
		this.listener = listener;
	}

	/**
	 * Fills the hot-words view once from HotWordsParser and forwards word taps to
	 * listener.onHotWordClick.
	 */
	private void initHotWords() {
		hotWordsView = (SearchHotWordsView) handler.getHotWordsView();
		String[] hotWords = HotWordsParser.getHotWords(Global.getAppContext());
		hotWordsView.setData(hotWords);
		hotWordsView.setSearchHotWordsListener(new SearchHotWordsView.SearchHotWordsListener() {

			@Override
			public void onWordClick(View button, String word) {
				listener.onHotWordClick(word);
			}
		});
	}

	private void showHotWords() {
		if (hotWordsView == null)
			initHotWords();
		hotWordsView.setVisibility(View.VISIBLE);
	}

	private void hideHotWords() {
		if (hotWordsView != null)
			hotWordsView.setVisibility(View.GONE);
	}

	/**
	 * The adapter reads the handler's lists live, so callers update those lists and then call
	 * this. An empty result hides the list and shows the hot words.
	 */
	public void refreshSuggestions() {
		if (adapter == null)
			initSuggestView();
		if (adapter != null) {
			if (adapter.getCount() == 0) {
				listView.setVisibility(View.GONE);
				showHotWords();
			} else {
				listView.setVisibility(View.VISIBLE);
				hideHotWords();
			}
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * This and showSuggestView do nothing until refreshSuggestions has bound the views.
	 */
	public void hideSuggestView() {
		if (scrollView != null)
			scrollView.setVisibility(View.GONE);
	}

	public void showSuggestView() {
		if (scrollView != null)
			scrollView.setVisibility(View.VISIBLE);
	}

	private void initSuggestView() {
		scrollView = (SearchExtScrollView) handler.getSuggestView();
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (velocityTracker == null) {
						// 获取滑动速度
						velocityTracker = VelocityTracker.obtain();
					}
					velocityTracker.addMovement(event);
					// Units of 1000 give pixels per second. The test is on the signed x velocity,
					// so only rightward swipes qualify.
					velocityTracker.computeCurrentVelocity(1000);
					if (velocityTracker.getXVelocity() > 750) {
						// 水平滑动速度大于750时视为快速滑动，隐藏键盘
						handler.hideSoftKeyboard();
					}
					break;
				case MotionEvent.ACTION_UP:
				// The tracker is recycled at the end of each gesture, so the next move obtains a
				// fresh one.
				case MotionEvent.ACTION_CANCEL:
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				}
				// Returns false so the scroll view still handles the touch and scrolls normally.
				return false;
			}
		});
		listView = (SearchExtListView) handler.getSuggestListView();
		adapter = new SearchListViewAdapter(handler.getMatchedHistories(),
				handler.getSuggestions());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 2 is the footer, 0 a history row and 1 a suggestion, as assigned by
				// getItemViewType.
				int itemType = adapter.getItemViewType(position);
				if (itemType == 2) {
					listener.onFooterClick();
				} else if (itemType == 0) {
					listener.onHistoryClick(String.valueOf(adapter.getItem(position)));
				} else {
					listener.onSuggestClick(String.valueOf(adapter.getItem(position)));
				}
			}
		});

		final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int itemType = adapter.getItemViewType(position);
				// Only history rows open the delete dialog. The method returns true for every row,
				// so a long press never also counts as a click.
				if (itemType == 0) {
					final String history = String.valueOf(adapter.getItem(position));
					
					final DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HistoryManager historyManager = HistoryManager.getInstance(Global.getAppContext());
							historyManager.deleteByName(history, 1);
						}
					};

					Context callerCtx = Global.identityContext(mContext);
					int idefault = R.drawable.noti;
					String title = mContext.getString(R.string.delete_history);
					String message = history;
					int positiveId = R.string.delete;
					int negativeId = R.string.bt_cancel;
					ForceUpdateManager.showSimpleDialog(callerCtx, idefault, title,
							message, positiveId,
							deleteListener, negativeId, cancelListener);
				}
				return true;
			}
		});
	}

	/**
	 * Presents histories first, then suggestions, then an optional footer. It keeps the handler's
	 * list references, so counts and items follow later changes to those lists.
	 */
	class SearchListViewAdapter extends BaseAdapter {
		private List<String> histories;
		private List<String> suggestions;
		private final LayoutInflater inflater;

		public SearchListViewAdapter(List<String> histories,
				List<String> suggestions) {
			this.histories = histories;
			this.suggestions = suggestions;
			inflater = LayoutInflater.from(Global.getAppContext());
		}
		
		/**
		 * The footer appears only when there are no suggestions and at least one history.
		 */
		private boolean showFooter() {
			return suggestions.size()==0 && histories.size()>0; 
		}

		@Override
		public int getCount() {
			return showFooter() ? histories.size() + suggestions.size() + 1 :  histories.size() + suggestions.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three types let the list recycle history, suggestion and footer views separately, so
			// a convertView always has the layout of its own type.
			return 3;
		}
		class ViewHolder {
			TextView textView;
			View upButton;
			int type;
			String item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemType = getItemViewType(position);
			if (itemType == 0 || 1 == itemType) {
				String item = String.valueOf(getItem(position));

				if (convertView == null) {
					if (itemType == 0) {
						convertView = inflater.inflate(R.layout.search_history_list_item, null);
					} else if (1 == itemType) {
						convertView = inflater.inflate(R.layout.search_suggest_list_item, null);
					}
					
					final ViewHolder holder = new ViewHolder();
					holder.textView = (TextView) convertView.findViewById(R.id.text);
					holder.upButton = convertView.findViewById(R.id.upBtn);
					// The up button reads type and item from the holder at click time, so a
					// recycled row reports the item it currently shows.
					holder.upButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (holder.type == 0) {
								listener.onHistoryUp(holder.item);
							} else if (1 == holder.type) {
								listener.onSuggestUp(holder.item);
							}
						}
					});
					convertView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder)convertView.getTag();
				holder.textView.setText(item);
				holder.type = itemType;
				holder.item = item;
			} else  {
				// itemType == 2 列表的footer
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.search_footer_list_item,
							null);
				}
			}
			return convertView;
		}

		/**
		 * With 2 histories and no suggestions the count is 3: positions 0 and 1 are type 0 and
		 * position 2 is the footer. With 2 histories and 3 suggestions the count is 5, and
		 * position 3 maps to suggestions.get(1).
		 */
		@Override
		public int getItemViewType(int position) {
			if(position < histories.size()) {
				return 0;
			} else if (position == (getCount() - 1) && showFooter()) {
				return 2;
			} else {
				return 1;
			}
		}
		
		/**
		 * Returns null for the footer, so callers check the type first, as the click listener
		 * does.
		 */
		@Override
		public Object getItem(int position) {
			int type = getItemViewType(position);
			if (type == 0) {
				return histories.get(position);
			} else if (1 == getItemViewType(position)) {
				return suggestions.get(position - histories.size());
			}
			return null;
		}

	}

	/**
	 * getSuggestView, getSuggestListView and getHotWordsView must return a SearchExtScrollView, a
	 * SearchExtListView and a SearchHotWordsView, because the presenter casts their results.
	 */
	public interface SearchSuggestHandler {
		/** 隐藏键盘 */
		public void hideSoftKeyboard();

		/** 返回历史记录 */
		public List<String> getMatchedHistories();

		/** 返回查询建议 */
		public List<String> getSuggestions();

		/** 返回热词视图 */
		public View getHotWordsView();

		/** 返回查询建议的滚动容器 */
		public View getSuggestView();

		/** 返回查询建议列表 */
		public View getSuggestListView();
	}

	public interface ISuggestListener {
		/** 热词被点击 */
		public void onHotWordClick(String word);

		/** 历史记录被点击 */
		public void onHistoryClick(String word);

		/** 查询建议被点击 */
		public void onSuggestClick(String word);

		/** 历史记录的向上输入按钮被点击 */
		public void onHistoryUp(String word);

		/** 查询建议的向上输入按钮被点击 */
		public void onSuggestUp(String word);
		
		/** 列表的footer被点击 */
		public void onFooterClick();
	}
}
