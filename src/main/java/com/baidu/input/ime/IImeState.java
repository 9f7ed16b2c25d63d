package com.baidu.input.ime;

/**
 * A piece of input state that the core thread hands between its work copy and the shared copy.
 */
public interface IImeState {

    /**
     * Takes the values of a state of the same kind.
     */
    void copy(IImeState state);

    /**
     * Back to the empty state; states that copy always carry every value keep nothing to reset.
     */
    default void reset() {
    }

    /**
     * Whether the state asks the cloud for input; only cloud request data can.
     */
    default boolean isRequestCloudInput() {
        return false;
    }
}
