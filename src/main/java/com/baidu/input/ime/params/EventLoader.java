/*
 * Reads event.ini from basePath into an array of EventConfig objects indexed by event section
 * index. parseIni hands each section to onBlock: the header section 4672591 gives EVENT_NUM, which
 * sizes events, and each section 4544069 within that count creates its config from the NAME key
 * and feeds its remaining keys to that config. The header must come before the event sections,
 * since events is allocated there. The parser and the file bytes exist only while init runs.
 */
package com.baidu.input.ime.params;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.event.EventConfigFactory;
import com.baidu.input.ime.params.event.EventConsts;
import com.baidu.input.ime.params.event.SkinEventConfig;
import com.baidu.input.ime.params.patch.SimpleInfoParser;

public class EventLoader extends AbsIniLoader {

    /**
     * One-key lists for findKeyIndex, where a result of 0 means the current entry's key matched.
     */
    private static final String[] eventNumKeys = {"EVENT_NUM"};
    private static final String[] nameKeys = {"NAME"};

    private final String basePath;
    public EventConfig[] events;
    private int eventNum = 0;
    private SimpleInfoParser parser;

    public EventLoader(byte eState, String basePath) {
        skinType = eState;
        this.basePath = basePath;
    }

    @Override
    protected final void onSectionBegin(int sectionID) {
    }

    @Override
    protected boolean onBlock(int sectionID, int offset, int len) {
        switch (sectionID) {
            case 4672591:
                parser.setData(fileData, offset, len);
                boolean end = parser.nextEntry();
                while (!end) {
                    if (parser.findKeyIndex(eventNumKeys) == 0) {
                        eventNum = SimpleInfoParser.parseInt(parser.getValueBytes(), parser.getValueLength());
                        // One extra slot so that section indexes up to eventNum are valid;
                        // getEvent rejects index 0.
                        events = new EventConfig[eventNum + 1];
                    }
                    end = parser.nextEntry();
                }
                break;
            case 4544069:
                if (sectionIndex <= eventNum) {
                    parser.setData(fileData, offset, len);
                    end = parser.nextEntry();
                    while (!end) {
                        int index = parser.findKeyIndex(nameKeys);
                        // NAME fixes the trigger type and creates the config. Keys that come
                        // before NAME, or that belong to a config that is not a SkinEventConfig,
                        // are ignored.
                        if (index == 0) {
                            int triggerType = parser.findValueIndex(EventConsts.triggerNames);
                            events[sectionIndex] = EventConfigFactory.create(triggerType);
                            ServiceLocator3.getState().recordEvent(triggerType);
                        } else {
                            EventConfig eventConfig = events[sectionIndex];
                            if (eventConfig != null && eventConfig instanceof SkinEventConfig) {
                                SkinEventConfig config = (SkinEventConfig) eventConfig;
                                index = parser.findKeyIndex(config.getParamNames());
                                config.loadConfig(index, parser.getValueBytes(), parser.getValueLength());
                            }
                        }
                        end = parser.nextEntry();
                    }
                }
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    protected final void onIntValue(int sectionID, int key, int value) {

    }

    public final void init() {
        fileData = loadFile(skinType, basePath + "event.ini", (byte) 0);
        if (fileData != null) {
            parser = new SimpleInfoParser();
            parseIni(fileData, false);
            fileData = null;
            parser = null;
        }
    }

    /**
     * Lets each config release its own data before the array is dropped and the loader is marked
     * unloaded.
     */
    public final void clean() {
        eventNum = 0;
        if (events != null) {
            for (EventConfig eventConfig : events) {
                if (eventConfig != null) {
                    eventConfig.clean();
                }
            }
            events = null;
        }
        loaded = false;
    }

    public EventConfig getEvent(int eventId) {
        return events != null && eventId > 0 && eventId < events.length ? events[eventId] : null;
    }
}
