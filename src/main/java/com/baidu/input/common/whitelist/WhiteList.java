package com.baidu.input.common.whitelist;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.whitelist.update.IDataUpdater;
import com.baidu.input.common.whitelist.validator.IValidator;

/**
 * A whitelist: the function turns the updater's current data into a validator, which decides on
 * each input and gives its result.
 */
public class WhiteList {
    private final IDataUpdater dataUpdater;
    private final Function function;

    public WhiteList(IDataUpdater dataUpdater, Function function) {
        this.dataUpdater = dataUpdater;
        this.function = function;
    }

    private IValidator validator() {
        Object data = dataUpdater == null ? null : dataUpdater.getData();
        if (data == null || function == null) {
            return null;
        }
        try {
            return (IValidator) function.apply(data);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean accept(Object input) {
        IValidator validator = validator();
        return validator != null && validator.validate(input);
    }

    public Object process(Object input) {
        IValidator validator = validator();
        return validator == null ? null : validator.getResult(input);
    }
}
