/*
 * Receives the id of a matched gesture sequence, one-based in the detector's table.
 */
package com.baidu;

public interface SequenceMatchListener {

    void onSequenceMatched(int id);
}
