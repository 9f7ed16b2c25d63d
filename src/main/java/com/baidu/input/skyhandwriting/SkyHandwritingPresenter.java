/*
 * Coordinates one air-writing session. The constructor prepares model files asynchronously and
 * loads the native models on an executor when they are ready, and only then sets modelLoaded.
 * Camera frames enter through onCameraFrame and go to a lazily started SkyThread, which reports
 * each detection to detectCallback. handleHand is a small state machine keyed on hand type: it
 * collects scaled fingertip points, updates the view, runs recognition and can finish the session.
 * After that, frames and detections are ignored. onDestroy signals the worker thread to exit.
 */
package com.baidu.input.skyhandwriting;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.devtool.log.BDLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SkyHandwritingPresenter {
	private SkyManager skyManager;
	private SkyThread skyThread;
	private SkyHandDetectCallBack detectCallback;
	private Context mContext;
	private SkyHandwritingView handwritingView;
	private boolean modelLoaded = false;
	private boolean sessionFinished = false;
	//when this flag set to true, session will be finished.and user should not do any other action.

	private boolean writing = false;
	/**
	 * Milliseconds the current hand type has been seen in a row. It is reset to 0 whenever the
	 * type changes.
	 */
	private long sameTypeDuration = 0;
	private long lastHandTime;
	private int lastHandType = -1;

	/**
	 * Milliseconds added up while the hand type is 1 or 2. Any other type resets it.
	 */
	private int holdDuration = 0;

	private boolean hintShown = false;
	private boolean startHintShown = false;

	/**
	 * Kept to the most recent 7 hand types.
	 */
	private LinkedList<Integer> recentHandTypes = new LinkedList<>();

	public SkyHandwritingPresenter(Context context, SkyHandwritingView handwritingView) {
		this.handwritingView = handwritingView;
		this.mContext = context;

		points = new ArrayList<>();
		skyManager = new SkyManager(context);
		skyManager.prepareFiles(ready -> {
			if (ready) {
				loadModel();
			} else {
				ToastUtil.showTextRes(mContext, R.string.model_load_failed, Toast.LENGTH_SHORT);
			}
		});
		setupDetectCallback();
		skyThread = new SkyThread(detectCallback);
	}

	private void setupDetectCallback() {
		detectCallback = skyHandInfo -> {
			if (sessionFinished) return;

			long now = System.currentTimeMillis();
			if (skyHandInfo == null) {
				Log.d("hand", "no hand");
				// lastHandTime starts at 0, so a missing hand before any hand was seen already
				// counts as over 2 s. Points are only cleared after 2 s without a hand; shorter
				// gaps keep the stroke.
				if (now - lastHandTime > TimeUnit.SECONDS.toMillis(2)) {
					handwritingView.showZoomGuide();
					writing = false;
					if (!points.isEmpty()) {
						points.clear();
					}
				}
				sameTypeDuration = 0;
				lastHandType = -1;
				hintShown = false;
				holdDuration = 0;

			} else {
				// Scales frame coordinates to the TextureView size. For example, a 1080-wide view
				// over a 480-wide frame gives scaleX = 2.25.
				float scaleX = handwritingView.getTextureViewWidth() * 1.0f / skyHandInfo.width;
				float scaleY = handwritingView.getTextureViewHeight() * 1.0f / skyHandInfo.height;
				Log.d("hand", "hand type is " + skyHandInfo.handType);
				handleHand(skyHandInfo, now, scaleX, scaleY);

				lastHandTime = now;
			}
		};
	}

	private void handleHand(HandInfo info, long now, float scaleX, float scaleY) {
		recentHandTypes.addLast(info.getHandType());
		if (recentHandTypes.size() > 7) {
			recentHandTypes.removeFirst();
		}

		if (info.getHandType() == 2 ||
				info.getHandType() == 1) {
			if (lastHandTime != 0) {
				holdDuration += (now - lastHandTime);
			}
		} else {
			hintShown = false;
			holdDuration = 0;
		}

		// Uses the gap since the previous hand frame. For frames of type 1 at 0, 300, 600 and 1000
		// ms, the durations add up to 300+300+400 = 1000, which finishes the session on the fourth
		// frame.
		if (lastHandType == info.getHandType()) {
			sameTypeDuration += (now - lastHandTime);

		} else {
			sameTypeDuration = 0;
		}

		lastHandType = info.getHandType();


		if (info.getHandType() == 1) {
			if (sameTypeDuration >= TimeUnit.SECONDS.toMillis(1)) {
				handwritingView.onFinish();
				sessionFinished = true;
				writing = false;
				recordEvent(880);
			}
		} else if (info.getHandType() == 7) {
			//reset
			if (points.size() < 5) {
				// With fewer than 5 points, the reset runs only on the first frame of a run of
				// type 7. Holding the type does not clear points again.
				if (sameTypeDuration == 0) {
					if (!startHintShown) {
						recordEvent(874);
						startHintShown = true;
					}
					handwritingView.onReady();

					points.clear();
				}
			} else {
				handwritingView.onReady();
				// recognize the collected points.
				showResult(getRecognizeResult());
				points.clear();
				recordEvent(876);

			}
			writing = true;


		} else if (info.getHandType() == 2) {

			if (points.isEmpty() && !hintShown) {
				handwritingView.onRecognizeDone();
				hintShown = true;
			} else {
				// Once points exist or the hint has been shown, holding for more than 2000 ms
				// brings the view back to ready.
				if (holdDuration > 2000) {
					handwritingView.onReady();
				}
			}
		} else if (writing) {
			// When writing has no points yet, only type 5 starts a stroke; any other type just
			// shows the ready state.
			if (points.isEmpty() && info.getHandType() != 5) {
				handwritingView.onReady();
			} else {
				HandInfo.Point point = info.getPoint();
				// The point from HandInfo is scaled in place into view coordinates before it is
				// drawn and stored.
				point.x *= scaleX;
				point.y *= scaleY;
				handwritingView.updateTrack(point, !points.isEmpty());
				points.add(point);
			}
		}
	}

	public void onCameraFrame(byte[] bytes, int width, int height, int ori) {
		if (modelLoaded && !sessionFinished) {
			// Locking on skyThread makes sure start is called only once, even if frames arrive
			// concurrently. Frames fed while the worker is busy merge into one pending task.
			synchronized (skyThread) {
				if (skyThread.getState() == Thread.State.NEW) {
					skyThread.start();
				}
				skyThread.feedFrame(bytes, 5, width, height, ori);
				skyThread.signalTask();
			}
		}
	}

	private void loadModel() {
		//load model
		RxUtils.getExecutor().execute(() -> {
			try {
				SkyHandWritingNative.createFaceModelFromAssets(mContext,
						mContext.getAssets(),
						"ARBase/face_dector_model",
						skyManager.getLicencePath());
				SkyHandWritingNative.loadTrackRecognizer(skyManager.getLkwPath());
				// Set on the executor thread. Until then, onCameraFrame drops every frame.
				modelLoaded = true;
			} catch (Exception e) {
				BDLog.i(e);
				ToastUtil.showTextRes(mContext, R.string.model_load_failed, Toast.LENGTH_SHORT);
			}
		});
	}

	private void showResult(char trackResult) {
		handwritingView.onCharRecognized(trackResult);
	}

	public void onDestroy() {
		skyThread.signalExit();
	}

	/**
	 * Packs points as x,y pairs cast to char, then adds four trailing values that close the path.
	 * For example, 3 points give an array of 10, with 0xffff, 0, 0xffff, 0xffff at indexes 6 to 9.
	 * The char cast truncates fractions and keeps only the low 16 bits.
	 */
	public char getRecognizeResult() {
		int size = points.size();

		char[] datas = new char[size * 2 + 4];
		for (int i = 0; i < size; i++) {
			datas[i * 2] = (char) points.get(i).x;
			datas[i * 2 + 1] = (char) points.get(i).y;
		}

		datas[size * 2] = 0xffff;
		datas[size * 2 + 1] = 0;
		datas[size * 2 + 2] = 0xffff;
		datas[size * 2 + 3] = 0xffff;
		return SkyHandWritingNative.recognizeWritingPath(datas, 1);
	}

	private List<HandInfo.Point> points;

	/**
	 * Logs only when SkyConfig.isDebugEnabled() is true.
	 */
	void recordEvent(int eventId) {
		if (SkyConfig.isDebugEnabled()) {
			ActionLogger.getInstance().logEvent(eventId);
		}
	}
}
