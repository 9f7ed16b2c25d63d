/*
 * Process-wide hub for AR views. Each LifeObserver registers under its tag and gets events through
 * its own SubjectModel, either broadcast to all tags or sent to one tag. An event with data for a
 * tag that has no observer yet is parked as one pending entry and replayed when that tag
 * registers. The manager also holds popups, detail contracts, one-shot key listeners, beans by id,
 * a one-shot pending object and the current video player. destroy tears these down and drops the
 * singleton.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

import android.view.KeyEvent;
import android.widget.PopupWindow;

import io.reactivex.subjects.PublishSubject;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.arview.ardetailitem.ARDetailItemLifeContract;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.presenter.emoticon.EmoticonHelper;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.view.container.ViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifeManager {

    private static LifeManager instance;
    /**
     * Maps each observer tag to its SubjectModel; destroy sets it to null.
     */
    private ConcurrentHashMap<String, SubjectModel> subjectMap = new ConcurrentHashMap<>();
    /**
     * Holds at most one entry, and a newer undelivered event replaces it.
     */
    private PendingInfo pendingInfo; // 等待 tag 消息
    private PendingObjInfo pendingObj;

    private ArrayList<PopupWindow> popupWindows = new ArrayList<>();
    private ArrayList<ARDetailItemLifeContract> detailContracts = new ArrayList<>();
    /**
     * Created on the first addKeyDownListener; the copy-on-write list lets dispatchKeyDown remove
     * listeners while it iterates.
     */
    private CopyOnWriteArrayList<ARKeyDownListener> keyDownListeners;

    private Map<Long, ArBaseBean> beanMap = new HashMap<>();
    private EmoticonHelper emoticonHelper;

    private VideoPlayer videoPlayer;

    /**
     * Created on the first call and then reused by this manager instance.
     */
    public EmoticonHelper getEmoticonHelper() {
        if (emoticonHelper == null) {
            emoticonHelper = new EmoticonHelper();
        }
        return emoticonHelper;
    }

    /**
     * One undelivered event and its data, waiting for the observer of its tag.
     */
    public static class PendingInfo {

        EventInterface event;
        String tag;
        Object data;

        public PendingInfo(EventInterface event, String tag, Object data) {
            this.event = event;
            this.tag = tag;
            this.data = data;
        }
    }

    class EmptyObservableTransformer {
    }

    private LifeManager() {
        // Runs for every new instance, including one built after destroy has uploaded statistics
        // and cleared the singleton.
        StatisticsManager.init();
    }

    public static LifeManager getInstance() {
        if (instance == null) {
            synchronized (LifeManager.class) {
                if (instance == null) {
                    instance = new LifeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the event synchronously to the subject of every registered tag; nothing is kept as
     * pending.
     */
    public void dispatchEvent(EventInterface event) {
        if (subjectMap == null) return;

        for (Map.Entry<String, SubjectModel> entry : subjectMap.entrySet()) {
            PublishSubject<EventInterface> subject = entry.getValue().getSubject();
            if (subject != null) {
                subject.onNext(event);
            } else {
                return;
            }
        }
    }

    /**
     * Delivers only to a tag that is already registered; unlike dispatchEventWithData, an event
     * for an unknown tag is dropped.
     */
    public void dispatchEventByTag(EventInterface event, String tag) {
        if (subjectMap == null) return;
        SubjectModel sm = subjectMap.get(tag);
        if (sm != null) {
            PublishSubject<EventInterface> subject = sm.getSubject();
            if (subject != null) {
                subject.onNext(event);
            }
        }
    }

    public void dispatchEventWithData(EventInterface event, String tag, Object data) {
        if (subjectMap == null) return;

        // With no model for the tag, the event and data are parked in pendingInfo and overwrite
        // any earlier pending entry: sending to tag A and then to tag B leaves only B waiting.
        SubjectModel sm = subjectMap.get(tag);
        if (sm != null) {
            // Data is stored before emitting because the observer reads it on delivery, and it
            // stays attached to later events for this tag.
            sm.setData(data);
            PublishSubject<EventInterface> subject = sm.getSubject();
            if (subject != null) {
                subject.onNext(event);
            }
        } else {
            // 在此之前 view 未初始化
            pendingInfo = new PendingInfo(event, tag, data);
        }
    }

    /**
     *  View 订阅通知
     */
    public void registerObserver(LifeObserver observer) {
        if (observer == null) return;
        // A second observer with a tag that is already registered is ignored, and the first
        // observer keeps receiving events.
        if (findSubject(observer.getArTag()) != null) return;
        SubjectModel subjectModel = new SubjectModel(observer);

        // The model must be in the map before the replay, so that dispatchEventWithData finds it
        // instead of parking the event again. pendingInfo is cleared only when its tag matches.
        if (pendingInfo != null && observer.getArTag().equals(pendingInfo.tag)) {
            subjectMap.put(observer.getArTag(), subjectModel);
            dispatchEventWithData(pendingInfo.event, pendingInfo.tag, pendingInfo.data);
            // reset
            pendingInfo = null;
        } else {
            if (subjectMap != null)  subjectMap.put(observer.getArTag(), subjectModel);
        }
    }

    /**
     *  解除通知
     */
    public void unregisterObserver(LifeObserver observer) {
        if (observer == null || subjectMap == null) return;

        String arTag = observer.getArTag();
        SubjectModel sm = subjectMap.get(arTag);
        if (sm == null) return;
        // Unlike releaseSubject, this also removes the map entry, so the tag can register again.
        sm.dispose();
        subjectMap.remove(arTag);
    }

    /**
     *  PopupWindow 随着生命周期销毁
     */
    public void addPopupWindow(PopupWindow popupWindow) {
        // Popups stored here are dismissed by destroy; null is ignored.
        if (popupWindow != null) {
            popupWindows.add(popupWindow);
        }
    }

    private boolean dismissPopup(PopupWindow popupWindow) {
        //NOTE: 返回值一直都是 true
        try {
            if (popupWindow != null) {
                // Only a popup that is showing and still attached to a window is dismissed; any
                // exception is swallowed and logged only when Macro.DEBUG is set.
                if (popupWindow.isShowing() && popupWindow.getContentView().getWindowToken() != null) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
        }
        return true;
    }

    /**
     * Returns null when the map is null or empty, or when it has no model for the tag.
     */
    private PublishSubject<EventInterface> findSubject(String tag) {
        PublishSubject<EventInterface> subject = null;
        if (subjectMap != null && !subjectMap.isEmpty()) {
            SubjectModel subjectModel = subjectMap.get(tag);
            subject = subjectModel == null ? null : subjectModel.getSubject();
        }
        return subject;
    }

    /**
     * clear 对应 view 的绑定关系
     */
    public void releaseSubject(String tag) {
        // Disposes the tag's subscription but keeps its map entry. Later events to that tag then
        // reach no observer, and registerObserver for the tag still returns early until
        // unregisterObserver removes the entry.
        if (subjectMap != null && !subjectMap.isEmpty()) {
            SubjectModel subjectModel = subjectMap.get(tag);
            if (subjectModel != null) subjectModel.dispose();
        }
    }

    /**
     * Order matters here: detail contracts reach removeDetailContract while still in the list, key
     * listeners get a final back press with a null KeyEvent before being cleared, and the player
     * is paused before its field is nulled.
     */
    public void destroy() {
        if (subjectMap != null) {
            for (Map.Entry<String, SubjectModel> entry : subjectMap.entrySet()) {
                SubjectModel subjectModel = entry.getValue();
                if (subjectModel != null) subjectModel.dispose();
            }
            subjectMap.clear();
            subjectMap = null;
        }

        if (!CollectionUtil.isEmpty(popupWindows)) {
            Iterator<PopupWindow> iterator = popupWindows.iterator();
            while (iterator.hasNext()) {
                PopupWindow popupWindow = iterator.next();
                dismissPopup(popupWindow);
                iterator.remove();
            }
            popupWindows.clear();
            popupWindows = null;
        }

        if (!CollectionUtil.isEmpty(detailContracts)) {
            Iterator<ARDetailItemLifeContract> iterator = detailContracts.iterator();
            while (iterator.hasNext()) {
                // removeDetailContract checks membership, so the entry is removed from the list
                // only after its view has been taken out.
                removeDetailContract(iterator.next());
                iterator.remove();
            }
            detailContracts.clear();
            detailContracts = null;
        }

        if (!CollectionUtil.isEmpty(beanMap)) {
            beanMap.clear();
            beanMap = null;
        }

        if (!CollectionUtil.isEmpty(keyDownListeners)) {
            dispatchKeyDown(KeyEvent.KEYCODE_BACK, null);
            keyDownListeners.clear();
            keyDownListeners = null;
        }

        pendingObj = null;
        pendingInfo = null;

        if (videoPlayer != null) {
            setVideoPlaying(false);
            videoPlayer = null;
        }

        StatisticsManager.uploadData();

        instance = null;

    }

    public void addDetailContract(ARDetailItemLifeContract contract) {
        if (contract != null) {
            detailContracts.add(contract);
        }
    }

    /**
     * Returns false only for a non-null contract that is not in the list, and true for null. The
     * view is removed from the KEY_CAND container, and the caller drops the list entry.
     */
    public boolean removeDetailContract(ARDetailItemLifeContract contract) {
        boolean hasDestroy = true;
        if (contract != null) {
            if (!detailContracts.contains(contract)) {
                hasDestroy = false;
            } else {
                ViewContainer.getViewContainer("KEY_CAND").removeView(contract.getRegisterView());
            }
        }
        return hasDestroy;
    }

    public Object takePendingObject() {
        // The ready flag is cleared on take, so after setting X, the first take returns X and the
        // next returns null until setPendingObject runs again.
        if (pendingObj != null && pendingObj.ready) {
            pendingObj.ready = false;
            return pendingObj.payload;
        }
        return null;
    }

    public void setPendingObject(Object payload) {
        PendingObjInfo info = new PendingObjInfo();
        info.ready = true;
        info.payload = payload;
        pendingObj = info;
    }

    public void putBean(long id, ArBaseBean arBaseBean) {

        // Recreates the map when destroy has set it to null.
        if (beanMap == null) {
            beanMap = new HashMap<>();
        }
        beanMap.put(id, arBaseBean);
    }

    public ArBaseBean getBean(long id) {
        // Returns null when the map is empty or the id is absent.
        return CollectionUtil.isEmpty(beanMap) ? null : beanMap.get(id);
    }

    public void addKeyDownListener(ARKeyDownListener listener) {
        if (listener != null) {
            if (keyDownListeners == null) keyDownListeners = new CopyOnWriteArrayList<>();
            keyDownListeners.add(listener);
        }
    }

    public void removeKeyDownListener(ARKeyDownListener listener) {
        if (listener == null || CollectionUtil.isEmpty(keyDownListeners)) return;

        keyDownListeners.remove(listener);
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;

    }

    public void clearVideoPlayer(VideoPlayer videoPlayer) {
        // Only the player currently held is cleared, so releasing an older player does not detach
        // a newer one.
        if (this.videoPlayer == videoPlayer) {
            this.videoPlayer = null;
        }
    }

    public void setVideoPlaying(boolean isPlay) {
        if (videoPlayer != null) {
            if (isPlay) {
                videoPlayer.start();
            } else {
                videoPlayer.pause();
            }
        }
    }

    /**
     * 返回是否处理back事件
     */
    public int dispatchKeyDown(int keyCode, KeyEvent event) {
        // Returns 1 if any listener returns 1, and -1 otherwise, including when there are no
        // listeners. Each listener is called once and then removed: listeners returning 0 and 1
        // give 1 and leave the list empty.
        int result = -1;
        if (CollectionUtil.isEmpty(keyDownListeners)) return result;

        // The copy-on-write iterator walks a snapshot, so removing during the loop throws no
        // ConcurrentModificationException and still visits every listener present at the start.
        Iterator<ARKeyDownListener> iterator = keyDownListeners.iterator();
        while (iterator.hasNext()) {
            ARKeyDownListener listener = iterator.next();
            if (listener.onKeyDown(keyCode, event) == 1) result = 1;
            // 一次性
            removeKeyDownListener(listener);
        }

        return result;
    }

    /**
     * ready is true from setPendingObject until the payload is taken once.
     */
    public class PendingObjInfo {
        Object payload;
        boolean ready;
    }

}
