/*
 * Pose data shared between the tracker and its readers, adding a ready flag, a trigger type and
 * five expression flags to PoseData. copyFrom copies these extra fields and then the inherited
 * pose, so a snapshot taken under a lock is complete.
 */
package com.baidu;

public class PoseState extends PoseData {
    private boolean ready = true;

	private boolean talking;
	private boolean frowning;
	private boolean smiling;
	private boolean surprised;
	private boolean blinking;

    private int triggerType;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isBlinking() {
		return blinking;
	}

	public boolean isSmiling() {
		return smiling;
	}

	public boolean isFrowning() {
		return frowning;
	}

	public boolean isSurprised() {
		return surprised;
	}

	public boolean isTalking() {
		return talking;
	}

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public int getTriggerType() {
        return triggerType;
    }

    /**
     * Overloads PoseData.copyFrom rather than overriding it. A call made through a PoseData-typed
     * argument copies only the base fields. A null source is ignored.
     */
    public void copyFrom(PoseState from) {
        if (from == null) {
            return;
        }

        talking = from.talking;
        frowning = from.frowning;
        smiling = from.smiling;
        surprised = from.surprised;
        blinking = from.blinking;
        ready = from.ready;
        triggerType = from.triggerType;

        super.copyFrom(from);
    }

}
