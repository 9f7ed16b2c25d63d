/*
 * A cloud strategy for a fixed word that never skips and connects without delay. notifyResult
 * passes the stored id to the callback along with card data for request type 3 (unless the last
 * state was -1), search data for type 4, and null otherwise; requestType is an inherited field.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.input.ime.inputbar.InputBarState;

public class GeneralStrategy<T> extends AbsCloudStrategy {

	private String word;
	private int id;
	private int state;

	public GeneralStrategy(ICloudCallback<T> cCallback, int type, int pId,
			String sWord) {
		super(cCallback, type, 2);
		word = sWord;
		id = pId;
	}

	@Override
	public String buildText(final InputBarState ibs) {
		return word;
	}

	@Override
	public void notifyResult() {
		// A failure in the requester sets state -1 first, so type 3 then delivers null.
		if (3 == requestType && state != -1) {
				callback.onResult(id, CloudDataManager.getInstance()
						.getCardData());
		} else if (4 == requestType) {
			callback.onResult(id, CloudDataManager.getInstance()
					.getSearchData());
		} else {
			callback.onResult(id, null);
		}
	}

	@Override
	public void prepareRequest() {

	}

	@Override
	public void onInput(String value) {

	}

	@Override
	public void handleState(byte state) {
		this.state = state;
	}

	@Override
	public boolean shouldSkip() {
		return false;
	}

	@Override
	public int getDelayTime() {
		return 0;
	}

	@Override
	public Object[] getResults() {
		// Only type 3 yields results. The requester's toUI treats null results as a failure, so
		// type 4 goes through the failure path, yet notifyResult still sends the search data.
		if (3 == requestType)
			return new Object[] { CloudDataManager.getInstance().getCardData() };
		else if (4 == requestType)
			return null;
		else
			return null;
	}

}
