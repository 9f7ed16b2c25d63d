package com.baidu.input.ime.handwriting;

import android.content.Context;
import android.view.MotionEvent;

import com.baidu.input.ime.handwriting.modified.IHWGestureTouchListener;
import com.baidu.input.ime.handwriting.modified.IHwController;
import com.baidu.input.ime.handwriting.modified.IHwDrawStateChangeListener;

/**
 *手写View接口
 */
public interface IHandWritingView extends IHandWritingComposeDrawer.DrawHolder {

	/**
	 * 判断手写View是否可见
	 * @return true,如果是可见，否则,false
	 */
	boolean isVisible();

	/**
	 * 派发touch事件
	 * @return true,如果处理了该事件
	 */
	boolean dispatchKeyboardTouchEvent(MotionEvent ev);

	/**
	 * 初始化手写View
	 */
	void initView();

	/**
	 * 销毁View
	 */
	void destroyView();

	/**
	 * 是否激活了手写
	 * @return true,激活，否则，false
	 */
	boolean isHwEnabled();

	/**
	 * 是否即将清空
	 */
	boolean isCleanPending();

	/**
	 * 更新layout参数
	 */
	void updateLayout();

	/**
	 * 清空手写
	 */
	void clean();

	/**
	 * 设置手写View显示与否
	 */
	void setShowing(boolean isShow);

	/**
	 * 设置是否正在手写
	 */
	void setDrawing(boolean booleans);

	/**
	 * 获取候选区域真实高度
	 * @return 高度
	 */
	int getCandAreaHeight();

	/**
	 * 获取context
	 * @return context
	 */
	Context getContext();

	/**
	 * 获取事件处理器
	 * @return 事件处理器
	 */
	IHandWritingEventHandler getEventHandler();

	/**
	 * 获取手写是否开始标志
	 * @return 标志值
	 */
	byte getIsFromHw();

	/**
	 * 设置手写模式
	 * @param byState 手写标志位
	 */
	void setHwMode(byte byState, boolean isCleanText);

	/**
	 * 刷新视图
	 */
	void refreshView();

	/**
	 * 重置手写区大小
	 */
	void resize();

	/**
	 * 设置手写开始标志位
	 */
	void setIsFromHw(byte flag);

	/**
	 * 设置手写区是否活跃
	 */
	void setHasDraw(boolean hasDraw);

	/**
	 * 设置手写控制器
	 */
	void setHwController(IHwController controller);

	/**
	 * 设置手势处理器
	 */
	void setHwGestureTouchListener(IHWGestureTouchListener listener);

	/**
	 * 设置手写区域偏移量
	 */
	void setOffset(int offset);

	/**
	 * 设置绘制状态改变监听器
	 */
	void setOnDrawStateChangeListener(
			IHwDrawStateChangeListener mOnDrawStateChangeListener);

	/**
	 * 设置手写区域是否需要清空标志
	 */
	void setShouldClean(boolean isPending);

	/**
	 * 设置手写区域是否可以响应touch事件
	 */
	void setTouchable(boolean flag);
}
