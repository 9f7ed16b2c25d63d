/*
 * Holds fixed pixel sizes for the AR views, each computed once from a dp value through
 * DensityUtils.dipToPx when the interface's constants are first initialized.
 */
package com.baidu.input.emotion.type.ar.base;

import com.baidu.input.common.utils.DensityUtils;

/**
 * @ClassName: ArCommonConfig
 * @Description: 用于创建ar各视图的规格
 */
public interface ArCommonConfig {

    int DP_399 = DensityUtils.dipToPx(399);
    //DP_415_667 = 415.667dp
    int DP_415_667 = DensityUtils.dipToPx(415.667f);
    int DP_234 = DensityUtils.dipToPx(234);

    int DP_310 = DensityUtils.dipToPx(310);
    int DP_279 = DensityUtils.dipToPx(279);
    int DP_372 = DensityUtils.dipToPx(372);

    int DP_60 = DensityUtils.dipToPx(60);

}
