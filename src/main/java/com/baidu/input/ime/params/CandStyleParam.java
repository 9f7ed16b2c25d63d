/*
 * Holds the candidate panel's style values parsed from its ini section and drives the panel's
 * animations. applyField maps field codes to sizes, counts and style ids. createTargets looks up
 * the animation style in the root style sheet, builds one target per event config and registers
 * this object for those events. onEvent then starts the first target whose config matches; for an
 * idle-exit event it first stops the running targets whose config type is 1. release drops the
 * targets, and bindEvents registers their configs again through the sticky call.
 */
package com.baidu.input.ime.params;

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
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.ime.params.util.KeyValueList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 联想词样式配置参数。
 */
public final class CandStyleParam extends IniParam implements IPostEvent {
	// 联想区的外边距
	public int[] margins = new int[4];
	public short spacingX;
	public short spacingY;
	public short candWidth;
	public short fontSize;
	public short animationId;
	public short styleId;
	public short imageId;
	public int gridSpacing;
	// 第二个候选前的间距与分隔线宽度
	public int secondGap;
	public int dividerWidth;
	// 侧边图标宽度及布局、按键、内边距样式
	public int sideWidth;
	public short layoutId;
	public short keyStyleId;
	public short paddingId;
	public int rowHeight;
	public boolean hasImage;

	// 正常态和按下态图标的数量
	public int normalIconCount;
	public int selectedIconCount;

	public StyleIndex style;
	/**
	 * Style id whose events and animation params createTargets reads.
	 */
	public int animId;

	/**
	 * Ordered map from event config to animation target; null until createTargets runs, and again
	 * after release.
	 */
	public KeyValueList<EventConfig, IAnimTarget> animTargets;

	/**
	 * Margins 0 and 2 use w, and 1 and 3 use h. Compound assignment truncates each product, so a
	 * margin of 15 scaled by 1.5 becomes 22. spacingX, spacingY and fontSize are not scaled.
	 */
	public final void resize(float h, float w) {
		margins[0] *= w;
		margins[1] *= h;
		margins[2] *= w;
		margins[3] *= h;
		rowHeight *= h;
		gridSpacing *= w;
		secondGap *= w;
		dividerWidth *= w;
		sideWidth *= w;
		candWidth *= w;
	}

	public void checkImage() {
		// Reset first so that a missing style, pressed state or bitmap leaves it false.
		hasImage = false;
		StyleParam param = KeymapLoader.rootCss.getStyle(styleId);
		if (param == null)
			return;
		ImgParam img = param.pressedStyle == null ? null : param.pressedStyle
				.getImgParam();
		if (img == null)
			return;
		if (img.bitmap != null) {
			hasImage = true;
		}
	}

	@Override
	public final void applyField(int name, byte[] in, int len) {
		switch (name) {

		case 0x06:
			styleId = (short) parseDecimal(in, len);
			break;
		case 0x07:
			imageId = (short) parseDecimal(in, len);
			break;
		case 0x1f:
			this.normalIconCount = parseDecimal(in, len);
			break;
		case 0x25:
			candWidth = (short) parseDecimal(in, len);
			break;
		case 0x26:
			gridSpacing = parseDecimal(in, len);
			break;
		case 0x27:
			secondGap = parseDecimal(in, len);
			break;
		case 0x28:
			dividerWidth = parseDecimal(in, len);
			break;
		case 0x29:
			sideWidth = parseDecimal(in, len);
			break;
		case 0x2b:
			layoutId = (short) parseDecimal(in, len);
			break;
		case 0x2d:
			keyStyleId = (short) parseDecimal(in, len);
			break;
		case 0x2e:
			paddingId = (short) parseDecimal(in, len);
			break;
		case 0x2a:
			// Replaces the whole margins array with four parsed values.
			margins = parseIntList(in, len, 4);
			break;
		case 0x2c:
			this.selectedIconCount = parseDecimal(in, len);
			break;
		case 0x34:
			fontSize = (short) parseDecimal(in, len);
			break;
		case 0x3a:
			spacingX = (short) parseDecimal(in, len);
			break;
		case 0x3b:
			rowHeight = parseDecimal(in, len);
			break;
		case 0x3f:
			spacingY = (short) parseDecimal(in, len);
			break;
		case 0x60:
			this.style = new StyleIndex(KeymapLoader.resFetcher,
					parseDecimal(in, len));
			break;
		case 0x67:
			animId = parseDecimal(in, len);
			break;

		case 0x99:
			animationId = (short) parseDecimal(in, len);
			break;

		}
	}

	public IAnimTarget getTarget(EventConfig config) {
		return this.animTargets != null ? this.animTargets.get(config) : null;
	}

	public void createTargets() {
		// Does nothing when animId names no style; otherwise an existing target table is extended
		// rather than replaced.
		StyleParam param = KeymapLoader.rootCss.getStyle(animId);
		if (param == null)
			return;
		List<EventConfig> list = new ArrayList<EventConfig>();
		param.collectEvents(list);
		IAnimParam p;
		AbsAnimTarget t = null;
		if (animTargets == null) {
			animTargets = new KeyValueList<EventConfig, IAnimTarget>();
		}
		for (EventConfig e : list) {
			p = KeymapLoader.rootCss.getAnimParam(animId, e);
			t = null;
			// Type 2 gives a frame animation and type 3 a particle system; other types produce no
			// target.
			switch (p.getType()) {
			case 2: // 帧动画
				t = new FrameAnimTarget((FrameAnimParam) p);
				break;

			case 3: { // 粒子动画
				t = new ParticleSystem();
				((ParticleSystem) t).setAnimParam(((ParticleAnimParam) p));
			}
				break;
			}
			// Each config gets a target only once, so the first target wins. Each newly added
			// config registers this object for its events.
			if (e != null && t != null && !animTargets.containsKey(e)) {
				animTargets.put(e, t);
				e.postEvent(this);
			}

		}
	}

	@Override
	public void onEvent(IEvent event) {
		// Events are ignored until targets exist and while the parent is not active.
		if (animTargets == null)
			return;
		if (!isParentActive())
			return;

		// The idle-exit check comes first because that event is also handled as a BasicEvent.
		if (event instanceof IdleExitEvent) {
			stopRunningOnIdle((BasicEvent) event);
		} else if (event instanceof BasicEvent) {
			startMatching((BasicEvent) event);
		}
	}

	private void stopRunningOnIdle(BasicEvent event) {
		for (Iterator iterator = animTargets.iterator(); iterator.hasNext();) {
			KeyValueList.Item item = (KeyValueList.Item) iterator.next();
			EventConfig e = (EventConfig) item.getKey();
			IAnimTarget t = (IAnimTarget) item.getValue();
			if (e != null && t != null && e.configType == 1) {
				if (t.isRunning()) {
					t.stop();
				}
			}
		}

		// After the stops, matching still runs, so the same event can start an animation.
		startMatching(event);

	}

	/**
	 * 寻找匹配的动画配置。当事件匹配多个状态时，以先匹配到的为准。
	 * 
	 * @param event
	 *            需要校验的事件。
	 */
	private void startMatching(BasicEvent event) {
		EventConfig match = findMatchingConfig(event);
		if (match != null) {
			IAnimTarget at = animTargets.get(match);
			if (at != null) {
				// A target that is already running is not restarted.
				if (!at.isRunning()) {
					at.start();
				}
			}
		}
	}

	private EventConfig findMatchingConfig(BasicEvent event) {
		for (Iterator iterator = animTargets.iterator(); iterator.hasNext();) {
			KeyValueList.Item item = (KeyValueList.Item) iterator.next();
			EventConfig e = (EventConfig) item.getKey();
			// A checkEvent result of 0 counts as a match; iteration follows insertion order.
			if (e.checkEvent(event) == 0) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Stops the running targets and drops their event registrations.
	 */
	public void release() {
		releaseTargets(animTargets, this);
		animTargets = null;
	}

	public void bindEvents() {
		if (animTargets != null) {
			for (Iterator iterator = animTargets.iterator(); iterator.hasNext();) {
				KeyValueList.Item item = (KeyValueList.Item) iterator.next();
				EventConfig e = (EventConfig) item.getKey();
				// Only configs that report an event class are registered, using the sticky
				// variant, unlike createTargets.
				if (e != null && e.getEventClass() != null) {
					e.postSticky(this);
				}
			}
		}
	}
}
