package com.baidu.input.ime.inputtype;

/**
 * 输入类型选择的回调函数接口
 */
public interface IInputChooserListener {
    /**
     * 某个输入类型被选中
     * @param cid 输入类型
     */
    void onInputTypeSelected(byte cid);
}
