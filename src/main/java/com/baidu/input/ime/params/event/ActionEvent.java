/*
 * Carries an action event: a payload object plus trigger and sub-code numbers on top of the base
 * event type, with equality and hashing that extend the base versions field by field.
 */
package com.baidu.input.ime.params.event;

public class ActionEvent extends BasicEvent {
    public Object payload;
    public int trigger;
    /**
     * Not set by the constructor, so it stays 0 unless assigned directly.
     */
    public int subCode;

    public ActionEvent(int eventType, Object payload, int trigger) {
        super(eventType);

        this.payload = payload;
        this.trigger = trigger;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = (o == this);

        if (!equal) {
            if (o instanceof ActionEvent) {
                ActionEvent other = (ActionEvent) o;

                equal = super.equals(other);
                // The payload is compared by reference, so two events holding distinct but equal
                // payload objects are not equal.
                equal = equal && (other.payload == payload) && (other.trigger == trigger) && (other.subCode == subCode);
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();

        result = 31 * result + (payload == null ? 0 : payload.hashCode());
        result = 31 * result + trigger;
        result = 31 * result + subCode;

        return result;
    }
}
