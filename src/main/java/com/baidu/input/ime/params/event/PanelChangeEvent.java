/*
 * Shared event of type 0 that records a panel switch as a previous and a current panel type and
 * name. setType moves the current pair into the last pair before storing the new one, so after the
 * first call the last type is -1 and the last name is null. Names come from the skin name table
 * for types inside it, or from three fixed extra types. sendToTarget posts this same instance,
 * while reset and resetInstance start over.
 */
package com.baidu.input.ime.params.event;

import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.params.util.SkinPathUtil;

public class PanelChangeEvent extends BasicEvent {
    private volatile static PanelChangeEvent instance;
    /**
     * -1 and null mean no panel has been recorded yet.
     */
    private String lastName = null, currentName = null;
    private byte lastType = -1, currentType = -1;

    public static PanelChangeEvent getInstance() {
        if (instance == null) {
            synchronized (PanelChangeEvent.class) {
                if (instance == null) {
                    instance = new PanelChangeEvent();
                }
            }
        }

        return instance;
    }

    public static void resetInstance() {
        // The next getInstance builds a fresh event; code that still holds the old instance keeps
        // using it.
        instance = null;
    }

    public PanelChangeEvent() {
        super(0);
    }

    /**
     * Example: setType(1) then setType(29) leaves type 1 and its skin name as last, and 29 with
     * "emoji" as current.
     */
    public void setType(byte type) {
        lastType = currentType;
        lastName = currentName;

        currentType = type;
        currentName = nameOf(type);
    }

    public String getLastName() {
        return lastName;
    }

    public String getCurrentName() {
        return currentName;
    }

    public byte getLastType() {
        return lastType;
    }

    public byte getCurrentType() {
        return currentType;
    }

    private static String nameOf(byte panelType) {
        // Types from 0 to the table length minus 1 index the skin table; beyond that, only 29, 32
        // and 33 have names, and any other type gives null.
        int skinNum = SkinPathUtil.bdSkins.length;

        if (panelType >= 0 && panelType < skinNum) {
            return SkinPathUtil.bdSkins[panelType];
        }
        else {
            switch(panelType) {
                case 29: return "emoji";
                case 32: return "custom";
                case 33: return "more";
                default: return null;
            }
        }
    }

    public void reset() {
        lastName = null;
        currentName = null;
        lastType = -1;
        currentType = -1;
    }

    public void sendToTarget() {
        InnerEventBus.getInstance().post(this);
    }
}
