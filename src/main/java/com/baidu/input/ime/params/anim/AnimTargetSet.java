/*
 * Groups the animation targets for one element into a set that starts, stops, draws and offsets
 * them together and reports when they finish. The nested Builder turns main, secondary and
 * per-layer styles into params through an event config. It creates one target per param, each with
 * an EleAnimPainter of matching kind, and pads missing layers with fake targets. Each built target
 * gets the set as its listener, so onAnimationStep counts pendingCount down from the target count.
 * Fake targets never call back, so the set completes once pendingCount falls to the fake count
 * held in totalCount, and start or restart must run first to load that count.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.ServiceLocator3;
import com.baidu.input.gif.AnimationListener;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.patch.StyleIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AnimTargetSet implements AnimationListener {
    private ArrayList<IAnimTarget> targets;
    private ConcurrentLinkedQueue<AnimationListener> listeners;
    /**
     * Number of callbacks still expected; start and restart load it with the target count, while
     * stop and reset set it to totalCount.
     */
    private int pendingCount;
    /**
     * Number of fake targets in the set; because fakes never call back, completion fires when
     * pendingCount reaches this value rather than zero.
     */
    private int totalCount;
    private boolean completed;
    /**
     * False when any non-fake target is not auto-stopping; set by build.
     */
    private boolean autoStop;
    private boolean hasMainParam;
    private boolean hasMultiParams;
    private boolean hasSecondaryParam;
    /**
     * Union of all target bounds, invalidated through the event type's manager on completion.
     */
    private Rect bounds;
    private byte eventType;

    private AnimTargetSet(ArrayList<IAnimTarget> targets) {
        this.listeners = new ConcurrentLinkedQueue<>();
        this.totalCount = 0;
        this.completed = false;
        this.autoStop = true;
        this.targets = targets;
    }

    public void setHasMainParam(boolean hasMainParam) {
        this.hasMainParam = hasMainParam;
    }

    public void setHasMultiParams(boolean hasMultiParams) {
        this.hasMultiParams = hasMultiParams;
    }

    public void setHasSecondaryParam(boolean hasSecondaryParam) {
        this.hasSecondaryParam = hasSecondaryParam;
    }

    /**
     * Fake targets are skipped, so a set whose only running targets are fakes reports false.
     */
    public boolean isAnyRunning() {
        boolean result = false;
        for (IAnimTarget target : this.targets) {
            if (!(target instanceof FakeAnimTarget) && target.isRunning()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike isAnyRunning, fake targets count here.
     */
    public boolean isAnyStarted() {
        boolean result = false;
        for (IAnimTarget target : this.targets) {
            if (target.isStarted()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same steps as start: starts every target and reloads the countdown.
     */
    public void restart() {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().start();
        }
        this.pendingCount = this.targets.size();
        this.completed = false;
    }

    public void reset() {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().reset();
        }
        // After reset or stop, pendingCount equals totalCount, so a later callback moves it below
        // totalCount and cannot trigger completion until start or restart reloads it.
        this.pendingCount = this.totalCount;
        this.completed = false;
    }

    public void stop() {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().stop();
        }
        // Unlike reset, completed is left unchanged here.
        this.pendingCount = this.totalCount;
    }

    public void start() {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().start();
        }
        // Example: three targets with one fake give pendingCount 3 and totalCount 1, so the second
        // callback from the two real targets brings pendingCount to 1 and completes the set.
        this.pendingCount = this.targets.size();
        this.completed = false;
    }

    public void drawStatic(Canvas canvas) {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().drawStatic(canvas);
        }
    }

    public void offset(int dx, int dy) {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().offset(dx, dy);
        }
    }

    @Override
    public void onAnimationStep() {
        // Called by each non-fake target through the listener added in build; the equality test
        // makes completion fire once, on the callback that reaches totalCount.
        this.pendingCount--;
        if (this.pendingCount == this.totalCount) {
            this.completed = true;
            // Fakes never call back, so this is the point at which the set stops them.
            for (IAnimTarget target : this.targets) {
                if (target != null && (target instanceof FakeAnimTarget)) {
                    target.stop();
                }
            }
            // Redraws the whole area covered by the set through the manager for this set's event
            // type.
            if (this.bounds != null) {
                AnimManagerFactory.getOrCreateManager(this.eventType).invalidateRect(this.bounds);
            }
            if (!this.listeners.isEmpty()) {
                for (AnimationListener listener : this.listeners) {
                    listener.onAnimationStep();
                }
            }
        }
    }

    public boolean isCompleted() {
        return this.completed;
    }

    /**
     * Targets draw in list order, so later layers paint over earlier ones.
     */
    public void draw(Canvas canvas) {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().draw(canvas);
        }
    }

    public boolean isAutoStop() {
        return this.autoStop;
    }

    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    public void remove() {
        Iterator<IAnimTarget> iterator = this.targets.iterator();
        while (iterator.hasNext()) {
            iterator.next().remove();
        }
    }

    /**
     * Collects styles, bounds, event config and painter binder for one set; build resolves them
     * into params and targets and may return null.
     */
    public static class Builder {
        private EventConfig eventConfig;
        private AbsAnimPainterBinder painterBinder;
        private byte eventType;
        private StyleIndex mainStyle;
        private StyleIndex secondaryStyle;
        private StyleIndex[] multiStyles;
        private Rect bounds;
        private IAnimParam mainParam;
        private IAnimParam secondaryParam;
        private IAnimParam[] multiParams;
        /**
         * -1 means no layer count is set; the layer loops run only while the index is below
         * multiCount.
         */
        private int multiCount = -1;
        private boolean disallowGif = false;

        public void setEventConfigByType(byte eventConfig) {
            this.eventConfig = EventConfig.prebuilt(eventConfig);
        }

        public void setEventConfig(EventConfig eventConfig) {
            this.eventConfig = eventConfig;
        }

        public void setPainterBinder(AbsAnimPainterBinder painterBinder) {
            this.painterBinder = painterBinder;
        }

        public void setEventType(byte eventType) {
            this.eventType = eventType;
        }

        /**
         * Main and secondary styles share one bounds field, so whichever of these setters runs
         * last decides the bounds used for main, secondary and layer layout.
         */
        public void setMainStyle(StyleIndex animStyle, Rect bounds) {
            this.mainStyle = animStyle;
            this.bounds = bounds;
        }

        public void setSecondaryStyle(StyleIndex animStyle, Rect bounds) {
            this.secondaryStyle = animStyle;
            this.bounds = bounds;
        }

        public void setMultiStyles(StyleIndex... animStyles) {
            if (animStyles != null) {
                setMultiStylesWithCount(animStyles.length, animStyles);
            }
        }

        /**
         * Counts of zero or less are ignored; animStyles must hold at least count entries, since
         * resolveParams reads the first count of them.
         */
        public void setMultiStylesWithCount(int count, StyleIndex... animStyles) {
            if (count > 0) {
                this.multiCount = count;
                this.multiStyles = animStyles;
            }
        }

        public void setDisallowGif(boolean disallow) {
            this.disallowGif = disallow;
        }

        /**
         * Returns null without a painter binder, when neither a main param nor any secondary or
         * layer param resolves, or when GIFs are disallowed and any kept param is a GifAnimParam.
         */
        public AnimTargetSet build() {
            if (this.painterBinder == null) {
                return null;
            }
            resolveParams();
            ArrayList<IAnimTarget> targets = new ArrayList<>();
            boolean hasSecondary = false;
            boolean hasMulti = false;
            // A main param takes precedence: secondary and layer params are dropped, and
            // hasSecondary and hasMulti stay false.
            if (this.mainParam != null) {
                this.secondaryParam = null;
                this.multiParams = null;
            } else {
                if (this.secondaryParam == null) {
                    hasSecondary = false;
                } else {
                    hasSecondary = true;
                }
                if (this.multiParams == null) {
                    hasMulti = false;
                } else {
                    hasMulti = true;
                }
                if (!hasSecondary && !hasMulti) {
                    return null;
                }
            }
            // Checked after the main-precedence step, so a dropped secondary or layer GIF does not
            // block the build.
            if (this.disallowGif) {
                if (this.mainParam != null && (this.mainParam instanceof GifAnimParam)) {
                    return null;
                }
                if (this.secondaryParam != null && (this.secondaryParam instanceof GifAnimParam)) {
                    return null;
                }
                if (this.multiParams != null) {
                    for (IAnimParam pa : this.multiParams) {
                        if (pa != null && (pa instanceof GifAnimParam)) {
                            return null;
                        }
                    }
                }
            }
            int fakeParamCount = 0;
            FacadeState facadeState = resolveFacadeState();
            IAnimTarget target = createMainTarget(this.mainParam, facadeState);
            if (target != null) {
                target.setManagerType(this.eventType);
                targets.add(target);
            }
            // With layers but no secondary, a fake secondary stands in and is counted in
            // fakeParamCount.
            IAnimParam secondaryParamTemp = this.secondaryParam;
            if (hasMulti && !hasSecondary) {
                fakeParamCount = 0 + 1;
                secondaryParamTemp = new FakeAnimParam(-1);
            }
            IAnimTarget target2 = createSecondaryTarget(secondaryParamTemp, facadeState);
            if (target2 != null) {
                target2.setManagerType(this.eventType);
                targets.add(target2);
            }
            // With a secondary but no layer params, one fake target covers the union of the layer
            // rects if a layer count was set; it is counted even when the factory returns no
            // target.
            if (!hasMulti && hasSecondary) {
                if (this.multiCount > 0) {
                    FakeAnimParam param = new FakeAnimParam(-1);
                    fakeParamCount++;
                    IAnimTarget target3 = createStackedTarget(param, facadeState);
                    if (target3 != null) {
                        target3.setManagerType(this.eventType);
                        targets.add(target3);
                    }
                }
            } else if (hasMulti) {
                // Empty layer slots get a fake param; a layer whose style rect the binder does not
                // supply gets no target at all.
                for (int i = 0; i < this.multiCount; i++) {
                    IAnimParam layerParam = this.multiParams[i];
                    boolean isFake = false;
                    if (layerParam == null) {
                        layerParam = new FakeAnimParam(-1);
                        isFake = true;
                    }
                    IAnimTarget stackedTarget = createMultiTarget(layerParam, facadeState, i);
                    if (stackedTarget != null) {
                        if (isFake) {
                            fakeParamCount++;
                        }
                        stackedTarget.setManagerType(this.eventType);
                        targets.add(stackedTarget);
                    }
                }
            }
            // The empty check copies the first usable rect instead of uniting with the zero-size
            // starting rect.
            Rect allBounds = new Rect();
            Iterator<IAnimTarget> iterator = targets.iterator();
            while (iterator.hasNext()) {
                IAnimTarget t = iterator.next();
                if (t.getBounds() != null) {
                    if (allBounds.isEmpty()) {
                        allBounds.set(t.getBounds());
                    } else {
                        allBounds.union(t.getBounds());
                    }
                }
            }
            // Only for event type 0 while the state mode is 2: any AnimTarget or FrameAnimTarget
            // whose bounds reach above the top edge (top < 0) also gets secondary manager type 3.
            if (this.eventType == 0 && ServiceLocator3.getState().getMode() == 2) {
                Rect bd = new Rect();
                Iterator<IAnimTarget> iterator2 = targets.iterator();
                while (iterator2.hasNext()) {
                    IAnimTarget t2 = iterator2.next();
                    if (t2 instanceof AnimTarget) {
                        AnimTarget at = (AnimTarget) t2;
                        at.computeBounds(bd);
                        if (bd.top < 0) {
                            at.setSecondaryManagerType((byte) 3);
                        }
                    } else if (t2 instanceof FrameAnimTarget) {
                        FrameAnimTarget at2 = (FrameAnimTarget) t2;
                        if (t2.getBounds().top < 0) {
                            at2.setSecondaryManagerType((byte) 3);
                        }
                    }
                }
            }
            AnimTargetSet result = new AnimTargetSet(targets);
            result.eventType = this.eventType;
            result.bounds = allBounds;
            // totalCount counts fake params; a fake multi param counts only when a target was
            // made for it.
            result.totalCount = fakeParamCount;
            result.setHasMainParam(this.mainParam != null);
            boolean autoStop = true;
            result.setHasMultiParams(hasMulti);
            result.setHasSecondaryParam(hasSecondary);
            // Registers the set on every target; for fakes addListener does nothing, which is why
            // they are counted in totalCount.
            Iterator<IAnimTarget> iterator3 = targets.iterator();
            while (iterator3.hasNext()) {
                IAnimTarget t3 = iterator3.next();
                t3.addListener(result);
                if (!(t3 instanceof FakeAnimTarget) && !t3.isAutoStop()) {
                    autoStop = false;
                }
            }
            result.autoStop = autoStop;
            return result;
        }

        /**
         * Converts each style to a param with the current event config. The layer array is reused
         * and cleared when it already holds multiCount slots, otherwise reallocated; if no layer
         * resolves, it becomes null so build treats the set as having no layers.
         */
        private void resolveParams() {
            if (this.mainStyle != null) {
                this.mainParam = this.mainStyle.getAnimParam(this.eventConfig);
            }
            if (this.secondaryStyle != null) {
                this.secondaryParam = this.secondaryStyle.getAnimParam(this.eventConfig);
            }
            if (this.multiStyles != null) {
                if (this.multiParams == null || this.multiParams.length < this.multiCount) {
                    this.multiParams = new IAnimParam[this.multiCount];
                } else {
                    for (int j = 0; j < this.multiParams.length; j++) {
                        this.multiParams[j] = null;
                    }
                }
                boolean empty = true;
                for (int i = 0; i < this.multiCount; i++) {
                    IAnimParam param = this.multiStyles[i] == null ? null : this.multiStyles[i].getAnimParam(this.eventConfig);
                    if (param != null) {
                        empty = false;
                    }
                    this.multiParams[i] = param;
                }
                if (empty) {
                    this.multiParams = null;
                }
            }
        }

        /**
         * A prebuilt config (configType 3) with trigger 0 gives PRESSED and configType 4 gives
         * FIRST_PRESSED_ON_PANEL; everything else, including a null config, gives NORMAL.
         */
        private FacadeState resolveFacadeState() {
            if (this.eventConfig != null) {
                if (this.eventConfig.configType == 3) {
                    switch (((EventConfig.PrebuiltEventConfig) this.eventConfig).trigger) {
                        case 0:
                            return FacadeState.PRESSED;
                    }
                } else if (this.eventConfig.configType == 4) {
                    return FacadeState.FIRST_PRESSED_ON_PANEL;
                }
            }
            return FacadeState.NORMAL;
        }

        /**
         * Painter kind 0. For an AnimTarget the main bounds grow by each layer rect the binder
         * supplies, stopping at the first null, and become override bounds only if they reach
         * outside. Example: bounds (0,0,100,50) with one layer at (-10,0,90,60) give
         * (-10,0,100,60).
         */
        private IAnimTarget createMainTarget(IAnimParam param, FacadeState facadeState) {
            IAnimTarget target = AnimTargetFactory.createTarget(param, this.bounds);
            if (target != null) {
                target.setPainter(new EleAnimPainter(this.painterBinder, (byte) 0, facadeState));
                if (target instanceof AnimTarget) {
                    Rect overridedBounds = new Rect(this.bounds);
                    Rect rect = new Rect();
                    for (int i = 0; i < this.multiCount && this.painterBinder.buildStyleParam(rect, this.bounds, facadeState, i) != null; i++) {
                        overridedBounds.union(rect);
                    }
                    if (overridedBounds.left < this.bounds.left || overridedBounds.top < this.bounds.top || overridedBounds.right > this.bounds.right || overridedBounds.bottom > this.bounds.bottom) {
                        ((AnimTarget) target).setOverrideBounds(overridedBounds);
                    }
                }
            }
            return target;
        }

        /**
         * Layer target with painter kind 1 and its index; its bounds are the binder's style rect
         * for that index, and no target is made when the binder returns null.
         */
        private IAnimTarget createMultiTarget(IAnimParam param, FacadeState facadeState, int index) {
            if (param != null) {
                Rect boundsTemp = new Rect();
                if (this.painterBinder.buildStyleParam(boundsTemp, this.bounds, facadeState, index) != null) {
                    IAnimTarget multiTarget = AnimTargetFactory.createTarget(param, boundsTemp);
                    if (multiTarget != null) {
                        multiTarget.setPainter(new EleAnimPainter(this.painterBinder, (byte) 1, facadeState, index));
                    }
                    return multiTarget;
                }
                return null;
            }
            return null;
        }

        /**
         * Painter kind 5 over the union of the layer rects, collected until the binder returns
         * null; with none the target gets an empty rect.
         */
        private IAnimTarget createStackedTarget(IAnimParam param, FacadeState facadeState) {
            if (param == null) {
                return null;
            }
            Rect boundsTemp = new Rect();
            Rect rect = new Rect();
            for (int i = 0; i < this.multiCount && this.painterBinder.buildStyleParam(rect, this.bounds, facadeState, i) != null; i++) {
                if (boundsTemp.isEmpty()) {
                    boundsTemp.set(rect);
                } else {
                    boundsTemp.union(rect);
                }
            }
            IAnimTarget stackedTarget = AnimTargetFactory.createTarget(param, boundsTemp);
            if (stackedTarget != null) {
                stackedTarget.setPainter(new EleAnimPainter(this.painterBinder, (byte) 5, facadeState));
            }
            return stackedTarget;
        }

        /**
         * Painter kind 2 over the shared bounds.
         */
        private IAnimTarget createSecondaryTarget(IAnimParam param, FacadeState facadeState) {
            IAnimTarget secTarget = AnimTargetFactory.createTarget(param, this.bounds);
            if (secTarget != null) {
                secTarget.setPainter(new EleAnimPainter(this.painterBinder, (byte) 2, facadeState));
            }
            return secTarget;
        }

        /**
         * Keeps first-seen order and skips configs already present by equals; temp is cleared
         * after each style so its entries are not merged twice.
         */
        public List<EventConfig> collectEventConfigs() {
            List<EventConfig> configs = new ArrayList<>();
            List<EventConfig> temp = new ArrayList<>();
            if (this.mainStyle != null) {
                this.mainStyle.fillEventConfigs(configs);
            }
            if (this.secondaryStyle != null) {
                this.secondaryStyle.fillEventConfigs(temp);
                for (EventConfig tcfg : temp) {
                    if (!configs.contains(tcfg)) {
                        configs.add(tcfg);
                    }
                }
                temp.clear();
            }
            if (this.multiStyles != null) {
                for (StyleIndex style : this.multiStyles) {
                    if (style != null) {
                        style.fillEventConfigs(temp);
                        for (EventConfig tcfg2 : temp) {
                            if (!configs.contains(tcfg2)) {
                                configs.add(tcfg2);
                            }
                        }
                        temp.clear();
                    }
                }
            }
            return configs;
        }
    }
}
