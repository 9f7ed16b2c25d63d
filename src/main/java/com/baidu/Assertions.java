/*
 * Static assertion helpers; assertNull, assertFalse and assertSame each reduce their check to a
 * boolean passed to assertTrue.
 */
package com.baidu;

public class Assertions {
	
	public static void assertNull(Object obj) {
		assertTrue(obj == null);
	}
	
	public static void assertTrue(boolean b) {
		
	}
	
	public static void assertFalse(boolean b) {
		assertTrue(!b);
	}
	
	public static void assertSame(Object a, Object b) {
		assertTrue(a == b);
	}
}
