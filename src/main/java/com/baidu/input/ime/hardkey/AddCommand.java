/*
 * Command object that keeps the Document it was constructed with.
 */
package com.baidu.input.ime.hardkey;

public class AddCommand implements ICommand {
    
    private Document document;
    
    public AddCommand(Document doc) {
        this.document = doc;
    }

}
