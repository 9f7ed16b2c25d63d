package com.baidu.input.ime.international.action;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.presenter.IInputTypeSettingPresenter;

import java.util.List;

public class SortInputType implements ICommand {
    private final List<InputType> inputTypes;
    private final IInputTypeSettingPresenter presenter;

    public SortInputType(List<InputType> inputTypes, IInputTypeSettingPresenter presenter) {
        this.inputTypes = inputTypes;
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        presenter.sort(inputTypes);
    }
}
