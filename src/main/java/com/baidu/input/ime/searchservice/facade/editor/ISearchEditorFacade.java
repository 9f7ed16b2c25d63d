/*
 * The five colour getters that each search editor strategy implements and that SearchEditorFacade
 * forwards to.
 */
package com.baidu.input.ime.searchservice.facade.editor;

import com.baidu.input.ime.searchservice.facade.ISearchFacade;

/**
 * 搜索编辑框的颜色：有搜索皮肤时用皮肤配置，否则用默认色
 */
interface ISearchEditorFacade extends ISearchFacade {
    int getBackgroundColor();
    int getTextColor();
    int getSelectionColor();
    int getHintColor();
    int getCursorColor();
}
