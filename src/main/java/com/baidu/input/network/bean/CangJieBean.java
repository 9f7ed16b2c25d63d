package com.baidu.input.network.bean;

public class CangJieBean {
}
