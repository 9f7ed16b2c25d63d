package com.baidu.input.ai.view;

/**
 * AI 指令管理器，负责语音指令的呈现与关闭。
 */
public interface IAssistantManager {

}
