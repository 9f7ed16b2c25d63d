package com.baidu.input.ime.hardkey;

/**
 * Holds only the Document it acts on.
 */
public class UndoCommand implements ICommand {

    private Document document;

    public UndoCommand(Document doc) {
        this.document = doc;
    }
}
