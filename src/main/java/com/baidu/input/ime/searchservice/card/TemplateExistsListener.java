/*
 * Declares no methods, so implementing it imposes nothing on a class.
 */
package com.baidu.input.ime.searchservice.card;

public interface TemplateExistsListener {
}
