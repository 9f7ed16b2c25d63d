/*
 * Base thread that converts a document in three stages. run calls readInput, parseXml and
 * writeOutput in that order on the loader thread, each supplied by a subclass. An exception from
 * any stage skips the remaining stages and is reported as text to the listener.
 */
package com.baidu;

import android.content.Context;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public abstract class DocumentLoader extends Thread {
    protected Context context;
    protected OfficeCallback listener;
    protected long startTime;
    protected boolean running;
    protected String filePath;
    protected String extension;

    public DocumentLoader(Context context, OfficeCallback listener) {
        this.context = context;
        this.listener = listener;
        this.startTime = 0L;
    }

    protected abstract void readInput() throws IOException;

    protected abstract void parseXml() throws IOException, ParserConfigurationException, XPathExpressionException, SAXException;

    protected abstract void writeOutput() throws IOException, ParserConfigurationException, TransformerException;

    /**
     * Cancellation is left to subclasses; run itself never checks the running flag between stages.
     */
    public abstract void cancel();

    @Override
    public void run() {
        try {
            this.readInput();
            this.parseXml();
            this.writeOutput();
        } catch (Exception e) {
            e.printStackTrace();
            // The listener may be null, in which case a failure is only printed.
            if (this.listener != null) {
                this.listener.onError(e.toString());
            }
        }

    }
}
