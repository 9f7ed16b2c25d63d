/*
 * Builds a fixed chain at construction with size 1: OffsetNode(2), then SmoothNode, then
 * OffsetNode(1).
 */
package com.baidu;

public class BrushPipeline extends FilterChainBase {

	public BrushPipeline() {
		init();
	}

	private void init() {

		setSize(1);

		add(new OffsetNode(2))
				.add(new SmoothNode())
				.add(new OffsetNode(1));

	}

}
