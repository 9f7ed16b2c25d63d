/*
 * Empty public class with no fields or methods, so it carries no behavior.
 */
package com.baidu;

public class Placeholder {
}
