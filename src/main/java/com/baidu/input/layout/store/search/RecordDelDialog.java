/*
 * A confirmation dialog opened by the search screen's clear-records button. Cancel only dismisses
 * it; OK calls the presenter's loadSuggestions and then dismisses it.
 */
package com.baidu.input.layout.store.search;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;

public class RecordDelDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ISotreSearchContract.Presenter mPresenter;

    public RecordDelDialog(Context context, ISotreSearchContract.Presenter presenter) {
        super(context, R.style.skin_style_dialog);

        mContext = context;
        mPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }


    private void initViews() {
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.del_dialog_layout);

        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
        Button okBtn = (Button) findViewById(R.id.ok_btn);
        cancelBtn.setTypeface(TypefaceUtils.getInstance().getTypeface());
        okBtn.setTypeface(TypefaceUtils.getInstance().getTypeface());

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        TextView intro = (TextView) findViewById(R.id.del_intro);
        intro.setText(mContext.getString(R.string.del_record));

        TextView title = (TextView) findViewById(R.id.del_title);
        title.setText(mContext.getString(R.string.clear));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.ok_btn:
                // The presenter call runs before dismiss, while the dialog still holds the
                // presenter reference passed in by the activity.
                mPresenter.loadSuggestions();
                dismiss();
                break;
            default:
                break;
        }
    }
}
