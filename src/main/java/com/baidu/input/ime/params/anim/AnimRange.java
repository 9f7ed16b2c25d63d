/*
 * Holds an animation's start and end values as untyped objects, or, for a compound animation, an
 * array of child ranges; the param that creates the range decides what they contain.
 */
package com.baidu.input.ime.params.anim;

public class AnimRange {
	public Object start;
	public Object end;
	public AnimRange[] children;

	public AnimRange(Object start, Object end) {
		this.start = start;
		this.end = end;
	}

	public AnimRange(AnimRange[] children) {
		this.children = children;
	}

	public void set(Object start, Object end) {
		this.start = start;
		this.end = end;
	}
}
