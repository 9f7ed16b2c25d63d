/*
 * Declares one method that renders a ParseOptions instance as a string.
 */
package com.baidu;

public interface OptionsFormatter {

    String format(ParseOptions options);

}
