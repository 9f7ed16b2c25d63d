/*
 * Empty marker interface implemented by KeymapRender; it declares no methods.
 */
package com.baidu.input.ime.render;

interface IKeyMapRenderProcedure
{

}
