package com.baidu.input.ime.ocr.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class OcrChartBeanTest {

    @Test
    public void aLogIdBeyondTheIntRangeIsRead() {
        OcrChartBean bean = new Gson().fromJson(
                "{\"log_id\":12345678901,\"forms_result_num\":0,\"type\":\"form\"}", OcrChartBean.class);
        assertEquals(Long.valueOf(12345678901L), bean.getLogId());
        assertEquals("form", bean.getType());
    }
}
