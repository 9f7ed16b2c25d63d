package com.baidu.input.ime.hardkey;

/**
 * Holds only the Document it acts on.
 */
public class RestoreCommand implements ICommand {

    private Document document;

    public RestoreCommand(Document doc) {
        this.document = doc;
    }
}
