/*
 * Holds the paging state of one store list, fetches pages from the server and reports each parsed
 * result to the registered HolderControllers. loadNextPage requests page index+1 through
 * APIWrapper.fetchByKey. The callback posts a RequestResultRunnable onto a Handler created in the
 * constructor, so parsing and notification run on that thread's looper. A successful parse moves
 * index to the server's current page and sets finished when current equals total. After that,
 * loadNextPage only reports failure. StoreParser turns the JSON into arrays of cell and category
 * CellStoreInfo.
 */
package com.baidu.input.layout.ciku.cell;

import android.os.Handler;
import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.StrGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载列表 holder 存储数据源以及控制数据变化 刷新 holder列表
 */
public class StoreCellListHolderData implements HolderData {
	/**
	 * Number of the last page loaded successfully, with 0 meaning none; the next request asks for
	 * index + 1.
	 */
	private int index = 0;

	private StoreCellView.CellStoreInfo cellInfo;

	private List<HolderController> list;

	/**
	 * Each request overwrites the stored subscription with its own.
	 */
	private ISubscription subscription;

	private StoreParser parser;

	/**
	 * Set once the current page equals the total, and never cleared in this class.
	 */
	private boolean finished = false;

	private Handler mHandler = null;

	/**
	 * Outcome of the latest result, passed to the controllers by notifyControllers.
	 */
	private boolean loadSuccess = false;

	public StoreCellListHolderData(StoreCellView.CellStoreInfo storeInfo) {
		// The Handler binds to the looper of the constructing thread, and all request results are
		// handled there.
		mHandler = new Handler();
		list = new ArrayList<HolderController>();
		cellInfo = storeInfo;
	}

	/**
	 * 添加controller
	 * 
	 * @param controller
	 *            需要被通知的对象
	 */
	public void addController(HolderController controller) {
		list.add(controller);
	}

	/**
	 * 删除controller
	 * 
	 * @param controller
	 *            需要被通知的对象
	 */
	public void removeController(HolderController controller) {
		list.remove(controller);
	}

	/**
	 * 通知所有controller数据已加载
	 */
	public void notifyControllers() {
		// Reports the arrays of the most recent parser, so controllers see only the latest page,
		// along with this object's own cellInfo.
		for (HolderController controller : list) {
			controller.onDataLoaded(loadSuccess, parser.cellInfos, parser.cateInfos,
					cellInfo);
		}
	}

	/**
	 * 加载下一页
	 */
	public void loadNextPage() {
		// Past the last page nothing is requested. The failure lets StoreCellListHolder turn off
		// further loading.
		if (finished) {
			loadSuccess = false;
			notifyControllers();
		} else {
			requestPage(index + 1);
		}
	}

	/**
	 * 根据 page 来加载页面
	 * 
	 * @param pageIndex
	 *            当前的页数
	 */
	private void requestPage(int pageIndex) {
		// The page number is appended as another query parameter, so cellInfo.url must already
		// contain a query. For example, index 0 appends "&page=1".
		String url = cellInfo.url + "&page=" + String.valueOf(pageIndex);
		subscription = APIWrapper
				.fetchByKey(url)
				.subscribe(new Callback<ResponseBody>() {
					@Override
					public void onFail(int code, String message) {
						// A runnable with no strings is handled as a failed load.
						mHandler.post(new RequestResultRunnable());
					}

					@Override
					public void onSuc(final ResponseBody data) {
						if (data != null) {
							try {
								// The body is read on the callback's thread. A read failure is
								// reported the same way as a network failure.
								String request = data.string();
								mHandler.post(new RequestResultRunnable(request));
							} catch (IOException e) {
								mHandler.post(new RequestResultRunnable());
							}
						}
					}
				});
	}

	/**
	 * 获取当前的index
	 * 
	 * @return 当前的index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 设置当前的index
	 * 
	 * @param index 当前的index
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 是否读取完成了
	 * 
	 * @return 是否所有页都已读取
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * 请求结果处理
	 */
	class RequestResultRunnable implements Runnable {
		private String[] results;

		/**
		 * Called with no arguments, the runnable reports failure; otherwise the first string is
		 * the response body.
		 */
		public RequestResultRunnable(String... contents) {
			results = contents;
		}

		@Override
		public void run() {
			// Each result replaces the previous parser, even on failure, so notifyControllers sees
			// this result's arrays.
			parser = new StoreParser(cellInfo);
			// data 有问题
			if (results == null || results.length == 0) {
				loadSuccess = false;
				notifyControllers();
			} else {
				loadSuccess = parser.parse(results[0]);
				if (loadSuccess) {
					// For example, pageinfo total 3 with current 3 sets finished. Index only moves
					// on success, so a failed page is requested again with the same number.
					if (parser.current == parser.total) {
						finished = true;
					}
					StoreCellListHolderData.this.index = parser.current;
				}
				notifyControllers();
			}
		}
	}

	/**
	 * Parses one page response into page counters, a cell array and a category array.
	 */
	static class StoreParser {

		/**
		 * 细胞信息
		 */
		public StoreCellView.CellStoreInfo[] cellInfos;

		/**
		 * 分类信息
		 */
		public StoreCellView.CellStoreInfo[] cateInfos;

		/**
		 * 总的页数
		 */
		public int total;

		/**
		 * 当前页
		 */
		public int current;

		private StoreCellView.CellStoreInfo cellInfo;

		/**
		 * Built per instance from uriList[8] plus the search flag, matching the URLs that
		 * CellStoreInfo.forSearch builds.
		 */
		private final String urlPrefix;

		{
			String urlFlag = "&type=1&keywords=";
			urlPrefix = StrGroup.uriList[8] + urlFlag;
		}

		public StoreParser() {

		}

		public StoreParser(StoreCellView.CellStoreInfo storeInfo) {
			this();
			cellInfo = storeInfo;
		}

		/**
		 * pageinfo with total and current is required, and its absence throws and yields false.
		 * cellinfo and cateinfo are optional; when one is absent its array stays null. Any
		 * exception during parsing returns false.
		 */
		public boolean parse(String content) {
			boolean flag = false;

			try {
				JSONObject jSONObject = new JSONObject(content);

				JSONObject pageInfo = jSONObject.getJSONObject("pageinfo");
				total = pageInfo.getInt("total");
				current = pageInfo.getInt("current");

				JSONObject cellOBJ = jSONObject.optJSONObject("cellinfo");

				if (cellOBJ != null) {
					String domain = cellOBJ.optString("domain");
					JSONArray cellArray = cellOBJ.optJSONArray("celllist");

					int length = cellArray.length();
					cellInfos = new StoreCellView.CellStoreInfo[length];

					for (int i = 0; i < length; i++) {
						JSONObject temp = cellArray.optJSONObject(i);
						int id = temp.optInt("id");
						String name = temp.optString("name");
						int wordsnum = temp.optInt("wordsnum");
						String keywords = temp.optString("keywords");
						// The download link is the list's domain followed by each entry's relative
						// link.
						String dlink = domain + temp.optString("dlink");
						// 搜索结果需要显示词条数
						if (cellInfo != null && !TextUtils.isEmpty(cellInfo.url)
								&& cellInfo.url.startsWith(urlPrefix)) {
							cellInfos[i] = StoreCellView.CellStoreInfo
									.forCellWithCount(id, wordsnum, name,
											keywords, dlink);
						} else {
							cellInfos[i] = StoreCellView.CellStoreInfo
									.forCell(id, wordsnum, name, keywords,
											dlink);
						}
					}
				}

				JSONObject cateobj = jSONObject.optJSONObject("cateinfo");

				if (cateobj != null) {
					JSONArray temp = cateobj.optJSONArray("catelist");

					int length = temp.length();
					cateInfos = new StoreCellView.CellStoreInfo[length];
					
					for (int j = 0; j < length; j++) {
						JSONObject obj = temp.optJSONObject(j);
						String category = obj.optString("category_name");
						String des = obj.optString("description");
						String catid = obj.optString("category_id");
						// Each category links to the list at uriList[7] filtered by its category
						// id.
						String url = StrGroup.uriList[7]
								+ "&cateid=" + catid;
						cateInfos[j] = StoreCellView.CellStoreInfo.forCate(
								category, des, url);
					}
				}

				flag = true;
			} catch (Exception e) {
				flag = false;
			}

			return flag;
		}

	}
}
