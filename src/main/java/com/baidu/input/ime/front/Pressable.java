package com.baidu.input.ime.front;

/**
 * Implementers clear their own state in reset and take press changes through setPressed.
 */
public interface Pressable {
	/**
	 * 重置自身状态
	 */
	public void reset();
	/**
	 * 变更Press状态
	 * @param isPress Press状态
	 */
	public void setPressed(boolean isPress);
}
