/*
 * Function used as a converter: it casts its input to AseRecommendedBean and turns it into a
 * string array.
 */
package com.baidu.input.network.function;

import com.baidu.input.common.function.Function;
import com.baidu.input.network.bean.AseRecommendedBean;

/**
 * 用于转换推荐的ASE请求信息
 */
class RecommendedBeanFunction implements Function {

    @Override
    public Object apply(Object apply) throws Exception {
        // Input of any other type throws ClassCastException, which apply's throws clause allows.
        return toStringArray((AseRecommendedBean) apply);
    }

    public String[] toStringArray(AseRecommendedBean apply) {
        return new String[0];
    }

}
