/*
 * Categories an online classification can report; unrecognised categories become DEFAULT.
 */
package com.baidu.input.imgclssify.classifyclient.online;

/**
 * 用于表示线上图片分析之后的结果:
 */

public enum ImgOnlineType {
	CAT, DOG, BABY, DEFAULT
}
