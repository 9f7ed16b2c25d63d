package com.baidu.mint.template.cssparser.w3c.css.sac;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.Locator;

/**
 * Exception thrown when a CSS document can not be parsed.
 *
 */
public class CSSParseException extends CSSException {

	private String uri;
	private int lineNumber;
	private int columnNumber;

	/**
	 * Create a new <code>CSSParseException</code> with the specified locator.
	 *
	 * @param msg the error or warning message.
	 * @param locator the locator object for the error or warning.
	 */
	public CSSParseException(String msg, Locator locator) {
		super(msg);
		// syntax error code
		code = 2;
		// The locator must be non-null. Its position is read once here, so later changes to the
		// locator do not affect this exception.
		uri = locator.getURI();
		lineNumber = locator.getLineNumber();
		columnNumber = locator.getColumnNumber();
	}

	/**
	 * Create a new <code>CSSParseException</code> with a URI, Line
	 * and Column numbers.
	 *
	 * @param msg the error or warning message.
	 * @param uri The URI where the error occurred.
	 * @param lineNumber The line number where the error occurred.
	 * @param columnNumber the column number where the error occurred.
	 */
	public CSSParseException(String msg, String uri, int lineNumber,
           int columnNumber) {
		super(msg);
		// syntax error code
		code = 2;
		// No locator is involved, so uri may be null and the numbers may hold any value the caller
		// supplies.
		this.uri = uri;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}


	/**
	 * Create a new <code>CSSParseException</code> with a Exception.
	 *
	 * @param msg the error or warning message.
	 * @param uri The URI where the error occurred.
	 * @param lineNumber The line number where the error occurred.
	 * @param columnNumber the column number where the error occurred.
	 * @param e another exception to embed in this one.
	 */
	public CSSParseException(String msg, String uri, int lineNumber,
           int columnNumber, Exception e) {
		// Passes code 2 through the superclass constructor, the same value the other constructors
		// assign to code directly.
		super((short) 2, msg, e);
		this.uri = uri;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	/**
	 * The URI where the error occurred.
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * The line number where the error occurred.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * The columnNumber where the error occurred.
	 */
	public int getColumnNumber() {
		return columnNumber;
	}
}
