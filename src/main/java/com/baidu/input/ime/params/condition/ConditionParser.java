/*
 * Turns text containing "TIME" followed by a number into the condition the TimeLoader returns for
 * that number; null text, or text without "TIME", yields null.
 */
package com.baidu.input.ime.params.condition;

import com.baidu.input.ime.params.TimeLoader;

public class ConditionParser {
    private TimeLoader timeLoader;
    
    public ConditionParser(TimeLoader loader) {
        this.timeLoader = loader;
    }
    
    public ICondition parse(String text) {
    	ICondition condition = null;
    	if(text != null){
    	    int index = text.indexOf("TIME");
    	    if(index >= 0){
    	    	int idx = -1;
        	    try {
        	        String intValueStr = text.substring(index + "TIME".length());
        	        idx = Integer.valueOf(intValueStr);
				} catch (NumberFormatException e) {
				}
        	    
        	    // An unparsable suffix, such as "TIME1a", leaves idx at -1, and -1 is still passed
        	    // to the loader.
        	    condition = timeLoader.getCondition(idx);
    	    }
    	}
		return condition;
    }
}
