package com.baidu.input.ime.international.action;

import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.presenter.IInputTypeSettingPresenter;

public class SelectLayout implements ICommand {
    private final IInputTypeSettingPresenter presenter;
    private final InputType inputType;
    private final Layout layout;

    public SelectLayout(IInputTypeSettingPresenter presenter, InputType inputType, Layout layout) {
        this.presenter = presenter;
        this.inputType = inputType;
        this.layout = layout;
    }

    @Override
    public void execute() {
        presenter.setLayout(inputType, layout);
    }
}
