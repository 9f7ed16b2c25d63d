package com.baidu.input.common.whitelist.validator;

public interface IValidator {
    boolean validate(Object params);

    Object getResult(Object params);
}
