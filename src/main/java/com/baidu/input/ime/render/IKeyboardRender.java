package com.baidu.input.ime.render;

/**
 * 键盘渲染接口
 */
interface IKeyboardRender<T>
{
}
