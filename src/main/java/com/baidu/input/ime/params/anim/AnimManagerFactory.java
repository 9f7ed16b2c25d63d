/*
 * Keeps a static list of ViewAnimManager instances indexed by a byte id, with ids 0 to 4 reserved
 * for managers built around views from ServiceLocator3. getOrCreateManager creates a reserved
 * manager on first use, while getManager only looks one up and returns null for an empty or
 * missing slot. resolveManager chooses between the two depending on whether the id is reserved.
 * setAllEnabled and clean act on every manager in the list that is not null.
 */
package com.baidu.input.ime.params.anim;

import android.view.View;

import com.baidu.ServiceLocator3;

import java.util.ArrayList;

public class AnimManagerFactory {

    /**
     * Lookup only: returns null until slot 0 has been created through getOrCreateManager or
     * resolveManager.
     */
    public static ViewAnimManager getDefaultManager() {
        return getManager((byte) 0);
    }

    public static ViewAnimManager getSpecManager() {
        return getManager((byte) 3);
    }

    public static ViewAnimManager getOverlayManager() {
        return getManager((byte) 2);
    }

    public static ViewAnimManager getFloatManager() {
        return getManager((byte) 4);
    }

    // the first 5 slots are reserved for the built-in managers
    private static ArrayList<ViewAnimManager> managers;

    /**
     * Returns null when the list does not exist yet or the id is negative or past its end.
     */
    public static ViewAnimManager getManager(byte id) {
        return (managers != null && id >= 0 && id < managers.size()) ? managers.get(id) : null;
    }

    protected static ViewAnimManager resolveManager(byte id) {
        if (id >= 0 && id < 5) {
            return getOrCreateManager(id);
        }
        return getManager(id);
    }

    public static ViewAnimManager getOrCreateManager(byte id) {
        if (id < 0 || id >= 5) {
            throw new IllegalArgumentException("getOrCreateManager only accept reserved view type id");
        }
        if (managers == null) {
            // Five null placeholders let get and set address the reserved slots by index before
            // any manager exists.
            managers = new ArrayList<ViewAnimManager>();
            for (int i = 0; i < 5; i++) {
                managers.add(null);
            }
        }
        ViewAnimManager manager = managers.get(id);
        if (manager == null) {
            View view;
            switch (id) {
            case 0:
                manager = new ViewAnimManager(ServiceLocator3.getViews().getCandidateView());
                break;
            case 1:
                manager = new ViewAnimManager(ServiceLocator3.getViews().getSymbolView());
                break;
            case 2:
                // The emoji view may be absent; the slot then stays null and a later call tries
                // again.
                view = ServiceLocator3.getViews().getEmojiView();
                if (view != null) {
                    manager = new ViewAnimManager(view);
                }
                break;
            case 3:
                manager = new SpecViewAnimManager(ServiceLocator3.getViews().getSymbolView());
                break;
            case 4:
                view = ServiceLocator3.getViews().getExtraView();
                if (view != null) {
                    manager = new ViewAnimManager(view);
                    manager.setFullInvalidate(false);
                }
                break;
            default:
                return null;
            }
            managers.set(id, manager);
        }
        return managers.get(id);
    }

    public static void setAllEnabled(boolean value) {
        if (managers != null) {
            for (ViewAnimManager manager : managers) {
                if (manager != null) {
                    manager.stopAll(value);
                }
            }
        }
    }

    /**
     * Stops every manager with false and drops the shared paint. When the list holds more than the
     * five reserved slots, only those five are cleared and the rest are kept. Otherwise the whole
     * list is dropped and gets rebuilt on the next getOrCreateManager.
     */
    public static void clean() {
        setAllEnabled(false);
        AnimTarget.clearSharedPaint();
        if (managers != null && (managers.size() > 5)) {
            for (int i = 0; i < 5; i++) {
                managers.set(i, null);
            }
        } else {
            managers = null;
        }
    }
}
