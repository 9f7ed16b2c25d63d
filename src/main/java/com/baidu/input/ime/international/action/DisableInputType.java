package com.baidu.input.ime.international.action;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.presenter.IInputTypeSettingPresenter;

public class DisableInputType implements ICommand {
    private final IInputTypeSettingPresenter presenter;
    private final InputType inputType;

    public DisableInputType(IInputTypeSettingPresenter presenter, InputType inputType) {
        this.presenter = presenter;
        this.inputType = inputType;
    }

    @Override
    public void execute() {
        presenter.setEnabled(inputType, false);
    }
}
