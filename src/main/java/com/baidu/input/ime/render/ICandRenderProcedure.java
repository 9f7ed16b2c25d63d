package com.baidu.input.ime.render;

/**
 * Cand渲染过程
 */
interface ICandRenderProcedure
{
}
