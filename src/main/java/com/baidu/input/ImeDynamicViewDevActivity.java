/*
 * Developer screen for trying out a dynamic card: the user picks XML, CSS and data files, enters a
 * card height and width, and reloads. Tapping a path label opens a file chooser whose request code
 * (0 for XML, 1 for CSS, 2 for data) tells onActivityResult which label gets the returned path.
 * Reload parses both size fields, resizes the card layout, checks that the XML and data paths are
 * filled in, and then initializes ScriptRuntimeHolder.
 */
package com.baidu.input;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ScriptRuntimeHolder;
import com.baidu.ViewCreatorConfig;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.event.UriUtils;

public class ImeDynamicViewDevActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mCardLayout;
	private TextView mXmlPathView;
	private TextView mDataPathView;
	private TextView mCssPathView;
	private EditText mCardHeightEdit;
	private EditText mCardWidthEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamicview_dev);
		final Button reloadBtn = (Button) findViewById(R.id.dev_reload);
		mXmlPathView = (TextView) findViewById(R.id.xml_path_value);
		mDataPathView = (TextView) findViewById(R.id.data_path_value);
		mCssPathView = (TextView) findViewById(R.id.css_path_value);
		mCardHeightEdit = (EditText) findViewById(R.id.card_height_value);
		mCardWidthEdit = (EditText) findViewById(R.id.card_width_value);
		mCardLayout = (RelativeLayout) findViewById(R.id.card_layout);
		mXmlPathView.setOnClickListener(this);
		mCssPathView.setOnClickListener(this);
		mDataPathView.setOnClickListener(this);

		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both fields must hold integers; empty or non-numeric text only shows a toast.
				// The values are pixels, where -1 and -2 mean match and wrap parent.
				int height;
				int width;
				try {
					height = Integer.parseInt(mCardHeightEdit.getText().toString());
					width = Integer.parseInt(mCardWidthEdit.getText().toString());
				} catch (NumberFormatException e) {
					ToastUtil.BDToast.builder(ImeDynamicViewDevActivity.this).setText("卡片宽高需为整数").build().show();
					return;
				}
				resizeCard(height, width);
				loadDynamicView();
			}
		});
	}

	private void resizeCard(int height, int width) {
		// The cast requires card_layout to sit inside a RelativeLayout; setLayoutParams is called
		// again so the changed size is laid out.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCardLayout.getLayoutParams();
		params.height = height;
		params.width = width;
		mCardLayout.setLayoutParams(params);
	}

	private void loadDynamicView() {
		String xmlPath = mXmlPathView.getText().toString();
		mCssPathView.getText().toString();
		String dataPath = mDataPathView.getText().toString();
		// The XML path is checked before the data path, and either being empty stops before the
		// runtime is initialized.
		if (xmlPath.isEmpty()) {
			ToastUtil.BDToast.builder(this).setText("XML模板路径为空").build().show();
			return;
		}
		if (dataPath.isEmpty()) {
			ToastUtil.BDToast.builder(this).setText("DATA数据路径为空").build().show();
			return;
		}
		ScriptRuntimeHolder.getInstance().initialize(this, ViewCreatorConfig.create(this));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.xml_path_value) {
			pickFile(0);
		} else if (view.getId() == R.id.css_path_value) {
			pickFile(1);
		} else if (view.getId() == R.id.data_path_value) {
			pickFile(2);
		}
	}

	private void pickFile(int code) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			// A device with no app to handle the chooser only logs the exception.
			startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), code);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The returned Uri is turned into a path string by UriUtils.getPath, and the request
			// code picks the label that shows it.
			String filePath = UriUtils.getPath(this, data.getData());
			switch (requestCode) {
			case 0:
				mXmlPathView.setText(filePath);
				break;
			case 1:
				mCssPathView.setText(filePath);
				break;
			case 2:
				mDataPathView.setText(filePath);
				break;
			default: break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
