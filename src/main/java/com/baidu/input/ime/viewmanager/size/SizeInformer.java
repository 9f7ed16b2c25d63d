/*
 * Keeps the latest candidate and soft-keyboard sizes and pushes each update to the listeners
 * registered for that ViewType. Both update methods route through updateAndNotify, which copies
 * the new values into the stored SizeInfor and then calls every listener of that type. addListener
 * registers a listener once and immediately gives it the current size.
 */
package com.baidu.input.ime.viewmanager.size;

import com.baidu.input.ime.viewmanager.IKeymapSizeChangeListener;
import com.baidu.input.ime.viewmanager.OnViewSizeChangeListener;
import com.baidu.input.ime.viewmanager.type.ViewType;

import java.util.concurrent.CopyOnWriteArrayList;

public class SizeInformer implements IKeymapSizeChangeListener {


    private SizeInfor candSize = new SizeInfor();
    private SizeInfor softSize = new SizeInfor();
    CopyOnWriteArrayList<OnViewSizeChangeListener> candListeners = new CopyOnWriteArrayList<OnViewSizeChangeListener>();
    CopyOnWriteArrayList<OnViewSizeChangeListener> softListeners = new CopyOnWriteArrayList<OnViewSizeChangeListener>();


    public SizeInformer() {


    }

    @Override
    public void updateCandSize(SizeInfor candSize) {
        updateAndNotify(this.candSize, candSize, candListeners);

    }

    @Override
    public void updateSoftSize(SizeInfor softSize) {
        updateAndNotify(this.softSize, softSize, softListeners);
    }


    public void updateAndNotify(SizeInfor lastSize, SizeInfor curSize, CopyOnWriteArrayList<OnViewSizeChangeListener> listeners) {
        // Listeners receive the stored object, not the caller's, so any reference they keep shows
        // later updates.
        lastSize.copyFrom(curSize);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onViewSizeChanged(lastSize);
            }
        }
    }

    public void addListener(ViewType viewType, OnViewSizeChangeListener listener) {
        CopyOnWriteArrayList<OnViewSizeChangeListener> listeners = getListeners(viewType);
        // A duplicate listener is ignored and gets no immediate callback; other ViewTypes map to
        // null lists and are skipped.
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
            listener.onViewSizeChanged(getSize(viewType));
        }
    }


    public void removeListener(ViewType viewType, OnViewSizeChangeListener listener) {
        CopyOnWriteArrayList<OnViewSizeChangeListener> listeners = getListeners(viewType);
        if (listeners != null) {
            listeners.remove(listener);
        }

    }


    /**
     * Returns null for types other than TYPE_CAND and TYPE_SOFT; addListener calls it only after
     * getListeners found a list.
     */
    private SizeInfor getSize(ViewType type) {
        SizeInfor sizeInfor = null;
        switch (type) {

            case TYPE_CAND:
                sizeInfor = candSize;
                break;
            case TYPE_SOFT:
                sizeInfor = softSize;
                break;

        }
        return sizeInfor;
    }


    private CopyOnWriteArrayList<OnViewSizeChangeListener> getListeners(ViewType type) {
        CopyOnWriteArrayList<OnViewSizeChangeListener> listeners = null;
        switch (type) {

            case TYPE_CAND:
                listeners = candListeners;
                break;
            case TYPE_SOFT:
                listeners = softListeners;
                break;

        }
        return listeners;
    }

}
