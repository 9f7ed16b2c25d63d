/*
 * Command object that keeps the Document it was constructed with.
 */
package com.baidu.input.ime.hardkey;

public class ClearCommand implements ICommand {

    private Document document;
    
    public ClearCommand(Document doc) {
        this.document = doc;
    }
}
