package com.baidu.input.ime.handwriting;

/**
 * Reports whether input is pending or empty, commits it, and tracks activation.
 */
public interface IHandWritingEventHandler {
	boolean hasPendingInput();

	void commitInput();

	/**
	 * 判断输入是否是空的
	 * @return true,如果输入是空的
	 */
	boolean isInputEmpty();

	/**
	 * 设置是否被激活
	 * @param active true,如果激活
	 */
	void setActive(boolean active);

	/**
	 * 是否有尚未上屏的笔画
	 * @return true,如果有笔画
	 */
	default boolean isActive() {
		return !isInputEmpty();
	}

	/**
	 * 恢复
	 */
	void reset();

}
