/*
 * Holds a panel's layout and styles, and drives the panel's style animations. The constructor
 * copies the active keymap's panel, and parseField then overwrites values by field id, binding
 * style indexes to the given resource fetcher. Once field 103 has set styleIndex,
 * createAnimTargets builds one animation target per event config and hands the panel to each new
 * config. After that, onEvent starts the target whose config matches an incoming event. release
 * drops the targets, and bindEvents hands the panel to each config again through postSticky.
 */
package com.baidu.input.ime.params;

import android.graphics.Rect;

import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystem;
import com.baidu.input.ime.params.anim.FrameAnimParam;
import com.baidu.input.ime.params.anim.FrameAnimTarget;
import com.baidu.input.ime.params.anim.IAnimParam;
import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.params.event.BasicEvent;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.event.IdleExitEvent;
import com.baidu.input.ime.params.patch.AbsPatchableIniParam;
import com.baidu.input.ime.params.patch.IResFetcher;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.ime.params.util.KeyValueList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PanelParam extends AbsPatchableIniParam implements IPostEvent {
    public StyleIndex styleIndex;
    public StyleIndex mainStyle;
    public StyleIndex secondaryStyle;
    public StyleIndex backgroundStyle;
    public StyleIndex tertiaryStyle;
    public boolean dualCand;

    public int gravity;
    public short keyCount;
    public short subKeyCount;
    public int[] size;
    /**
     * Never null. Field 5 resets it to start at 0,0, and the constructor copies the source's
     * values into this same object.
     */
    public Rect bounds = new Rect();

    /**
     * Stays null until the constructor copies a source panel or field 5 arrives. Both of these
     * reset it to equal bounds.
     */
    public Rect clipBounds;

    public byte alignment;

    public int duration;

    /**
     * Maps each event config to the single target it starts. It is null before createAnimTargets
     * runs and again after release.
     */
    public KeyValueList<EventConfig, IAnimTarget> animTargets;

    private boolean hasAnimations = false;

    /**
     * size is always a two-element array here. Values come from KeymapLoader.activeInstance.panel when
     * present. styleIndex, dualCand and animTargets are not copied.
     */
    public PanelParam() {
        size = new int[2];

        if (KeymapLoader.activeInstance == null) {
            return;
        }
        PanelParam source = KeymapLoader.activeInstance.panel;
        if (source == null) {
            return;
        }

        mainStyle = source.mainStyle;
        secondaryStyle = source.secondaryStyle;
        tertiaryStyle = source.tertiaryStyle;
        gravity = source.gravity;
        keyCount = source.keyCount;
        subKeyCount = source.subKeyCount;
        this.bounds.set(source.bounds);
        // A separate Rect is used, so changing the clip area later does not move bounds.
        clipBounds = new Rect(bounds);
        duration = source.duration;
        // The elements are copied into this instance's own two-slot array rather than sharing the
        // source array.
        size[0] = source.size[0];
        size[1] = source.size[1];
        alignment = source.alignment;
        backgroundStyle = source.backgroundStyle;
    }

    @Override
    public final void parseField(IResFetcher resFetcher, int fieldId, byte[] array, int length) {
        // Ids with no case are ignored. Each style field wraps the parsed number in a new
        // StyleIndex bound to resFetcher.
        switch (fieldId) {
            case 57:
                alignment = (byte) parseDecimal(array, length);
                break;
            case 98:
                // Only the exact value 1 sets the flag; 0, 2 or any other number clears it.
                dualCand = parseDecimal(array, length) == 1;
                break;
            case 41:
                gravity = parseDecimal(array, length);
                break;
            case 75:
                duration = parseDecimal(array, length);
                break;
            case 6:
                mainStyle = new StyleIndex(resFetcher, parseDecimal(array, length));
                break;
            case 7:
                secondaryStyle = new StyleIndex(resFetcher, parseDecimal(array, length));
                break;
            case 96:
                backgroundStyle = new StyleIndex(resFetcher, parseDecimal(array, length));
                break;
            case 186:
                tertiaryStyle = new StyleIndex(resFetcher, parseDecimal(array, length));
                break;
            case 69:
                size = parseIntList(array, length, 2);
                break;
            case 5:
                // For values 300 and 200, bounds becomes (0, 0, 300, 200). clipBounds is reset to
                // the same rectangle, which discards any earlier clip area.
                int[] boundsRect = parseIntList(array, length, 2);
                bounds.top = 0;
                bounds.left = 0;
                bounds.right = boundsRect[0];
                bounds.bottom = boundsRect[1];
                if (clipBounds == null) {
                    clipBounds = new Rect();
                }
                clipBounds.set(this.bounds);
                break;
            case 12:
                keyCount = (short) parseDecimal(array, length);
                break;
            case 44:
                subKeyCount = (short) parseDecimal(array, length);
                break;
            case 103:
                styleIndex = new StyleIndex(resFetcher, parseDecimal(array, length));
                break;
            default:
        }
    }

    /**
     * Returns null before targets are built, after release, or when the config has no target.
     */
    public IAnimTarget getAnimTarget(EventConfig config) {
        return animTargets != null ? animTargets.get(config) : null;
    }

    /**
     * Does nothing until field 103 has set styleIndex and that index resolves to a style. Only
     * anim types 2 (frames) and 3 (particles) produce a target; other types are skipped. When
     * several events share a config, the first target is kept and the later ones are discarded.
     * postEvent receives the panel only when a config is newly added, so a repeat call passes on
     * existing entries.
     */
    public void createAnimTargets() {
        if (styleIndex == null) {
            return;
        }
        StyleParam styleParam = styleIndex.getStyleParam();
        if (styleParam == null) {
            return;
        }

        List<EventConfig> events = new ArrayList<EventConfig>();
        styleParam.collectEvents(events);

        if (animTargets == null) {
            animTargets = new KeyValueList<EventConfig, IAnimTarget>();
        }

        AbsAnimTarget animTarget = null;
        for (EventConfig event : events) {
            IAnimParam animParam = styleIndex.getAnimParam(event);
            if (animParam == null) {
                continue;
            }
            // Cleared on every pass so that an unhandled type cannot reuse the previous event's
            // target.
            animTarget = null;
            switch (animParam.getType()) {
                case 2:
                    animTarget = new FrameAnimTarget((FrameAnimParam) animParam);
                    break;
                case 3:
                    animTarget = new ParticleSystem();
                    ((ParticleSystem) animTarget).setAnimParam((ParticleAnimParam) animParam);
                    break;
                default:
                    break;
            }

            if (event != null && animTarget != null) {
                if (!animTargets.containsKey(event)) {
                    animTargets.put(event, animTarget);
                    event.postEvent(this);
                }
            }

        }
    }

    @Override
    public void onEvent(IEvent event) {
        // Events are ignored until targets exist, while isParentActive is false, and when the
        // event is not a BasicEvent.
        if (animTargets == null) {
            return;
        }

        if (!isParentActive()) {
            return;
        }

        BasicEvent basic = null;
        if (!(event instanceof BasicEvent)) {
            return;
        }
        if (event instanceof IdleExitEvent) {
            basic = (BasicEvent) event;

            // stop the running loop animations before starting the matching one
            Iterator<KeyValueList<EventConfig, IAnimTarget>.Item>
            iterator = animTargets.iterator();
            while (iterator.hasNext()) {
                KeyValueList<EventConfig, IAnimTarget>.Item entry = iterator.next();
                IAnimTarget target = entry.getValue();
                EventConfig config = entry.getKey();

                if (config != null && target != null
                        && config.configType == 1
                        && target.isRunning()) {
                    target.stop();
                }
            }

        } else {
            basic = (BasicEvent) event;
        }

        // Both branches end here, so an IdleExitEvent first stops the running targets and then
        // starts its own.
        startMatchingTarget(basic);
    }

    /**
     * A target that is already running is left alone, so repeated events do not restart it.
     */
    private void startMatchingTarget(BasicEvent event) {
        EventConfig eventConfig = findMatchingConfig(event);
        if (eventConfig == null) {
            return;
        }
        IAnimTarget animTarget = animTargets.get(eventConfig);
        if (animTarget == null) {
            return;
        }

        if (!animTarget.isRunning()) {
            animTarget.start();
        }

    }

    /**
     * Returns the first config, in iteration order, whose checkEvent returns 0; later configs that
     * also match are never reached. Keys are non-null because createAnimTargets skips null events.
     */
    private EventConfig findMatchingConfig(BasicEvent event) {
        Iterator<KeyValueList<EventConfig, IAnimTarget>.Item>
        iterator = animTargets.iterator();
        while (iterator.hasNext()) {
            KeyValueList<EventConfig, IAnimTarget>.Item entry = iterator.next();
            EventConfig config = entry.getKey();
            if (config.checkEvent(event) == 0) {
                return config;
            }
        }

        // no config matches the event
        return null;
    }

    /**
     * After this, getAnimTarget returns null and onEvent ignores every event until
     * createAnimTargets runs again.
     */
    public void release() {
        releaseTargets(animTargets, this);
        animTargets = null;
    }

    /**
     * Does nothing while the targets are absent. Configs with no event class are skipped; each of
     * the others gets this panel through postSticky.
     */
    public void bindEvents() {
        if (animTargets != null) {
            Iterator<KeyValueList<EventConfig, IAnimTarget>.Item>
            iterator = animTargets.iterator();
            while (iterator.hasNext()) {
                KeyValueList<EventConfig, IAnimTarget>.Item entry = iterator.next();
                EventConfig config = entry.getKey();
                if (config == null || config.getEventClass() == null) {
                    continue;
                }
                config.postSticky(this);
            }
        }
    }

    /**
     * Only mainStyle is updated; the other styles keep their colors whatever the new size.
     */
    public void resizeStyle(int width, int height) {
        if (mainStyle != null) {
            StyleParam styleParam = mainStyle.getStyleParam();
            if (styleParam != null) {
                styleParam.setColors(width, height);
            }
        }
    }

}
