package com.baidu.input.ime.params.anim;

public interface IAnimParamConsts {
}
