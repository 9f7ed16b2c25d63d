/*
 * Holds a lazily created single instance that owns one Document and four commands, all built on
 * that same Document.
 */
package com.baidu.input.ime.hardkey;

public class DocInvoker {
    
    private Document    document;
    
    private ICommand    addCommand;
    private ICommand    undoCommand;
    private ICommand    restoreCommand;
    private ICommand    clearCommand;
    
    private static volatile DocInvoker instance;
    
    private DocInvoker() {
        document        = new Document();
        addCommand      = new AddCommand(document);
        undoCommand     = new UndoCommand(document);
        restoreCommand  = new RestoreCommand(document);
        clearCommand    = new ClearCommand(document);
    }
    
    /**
     * The volatile field and the second null check under the lock keep concurrent first callers
     * from building two instances.
     */
    public static DocInvoker getInstance() {
        if (instance == null) {
            synchronized (DocInvoker.class) {
                if (instance == null) {
                    instance = new DocInvoker();
                }
            }
        }
        return instance;
    }
    
    public void dispatchCommand(String text, int flag) {
    }
}
