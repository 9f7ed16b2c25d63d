package com.baidu.mint.template.cssparser.parser.selectors;

import com.baidu.ParseOptions;

/**
 * The <code>SyntheticElementSelectorImpl</code> class is a child of ElementSelectorImpl.
 * It represents a synthetic element selector whose text is always empty.
 */
public class SyntheticElementSelectorImpl extends ElementSelectorImpl {

	private static final long serialVersionUID = 3426191759125755798L;

	public SyntheticElementSelectorImpl() {
		// Passes null as the name; getText below always returns an empty string, whatever the
		// options.
		super(null);
	}

	@Override
	public String getText(ParseOptions options) {
		return "";
	}

}
