/*
 * Hosts the account center page in a SapiWebView under a custom title bar. On create it wires the
 * web view's callbacks for title, back navigation, left button, photo picking and bduss checks. It
 * then asks the server for the account status and, whether that succeeds or fails, loads the
 * account center with a stoken fetched for the current bduss. Photo requests from the page go
 * through runtime permission checks, then the camera or gallery, and each failure path hands the
 * page empty image data through the pending pick result. Resume and pause keep a global flag in
 * step with whether this screen is in front.
 */
package com.baidu.input.sapi.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.sapi.SapiWebViewUtil;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.GetTplStokenCallback;
import com.baidu.sapi2.result.GetTplStokenResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class AccountCenterActivity extends FragmentActivity implements View.OnClickListener {
    protected RelativeLayout titleLayout;
    protected TextView titleView;
    protected ImageView leftBtn;
    protected Button rightBtn;
    private SapiWebView webView;
    /**
     * Set by each photo-pick request from the page and kept until the next one, so later
     * permission results, activity results or launch failures can answer it.
     */
    private SapiWebView.PickPhotoResult pendingPickResult;
    /**
     * Read from the account manager during setup, or replaced by the extra returned for request
     * 1004. It is used both to load the account center and to overwrite a differing web bduss.
     */
    private String bduss;
    /**
     * Cookie list handed to webView.loadAccountCenter along with the stoken.
     */
    private List<NameValuePair> cookies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview_with_title_bar);
        setupViews();
    }

    /**
     * The views must be looked up first, because setTitleTextColor, setLeftBtnRes and
     * setTitleDrawable dereference them without null checks.
     */
    protected void setupViews() {
        titleView = (TextView)findViewById(R.id.title);
        leftBtn = (ImageView)findViewById(R.id.title_btn_left);
        rightBtn = (Button)findViewById(R.id.title_btn_right);
        titleLayout = (RelativeLayout)findViewById(R.id.sapi_title_layout);

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        // Starts with the native left back button shown and the right button hidden; the web
        // view's left-button callback changes this later.
        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.sapi_account_center_passport);
        setTitleDrawable(null, null, null, null);
        setTitleTextColor(Color.BLACK);
        setLeftBtnRes(R.drawable.sapi_btn_account_center_back);

        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtil.setupWebView(this, webView);
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        webView.setWebViewTitleCallback(new SapiWebView.WebViewTitleCallback() {
            @Override
            public void onTitleChange(String title) {
                String onlineServiceTitle = getString(R.string.sapi_account_center_webview_title_online_service);
                String commonProblemTitle = getString(R.string.sapi_account_center_webview_title_common_problem);
                // A page titled with the online-service string is shown under the common-problem
                // title instead; any other title is shown as is.
                if (onlineServiceTitle.equals(title)) {
                    title = commonProblemTitle;
                }
                setTitleText(title);
            }
        });
        webView.setLeftBtnVisibleCallback(new SapiWebView.LeftBtnVisibleCallback() {
            @Override
            public void onLeftBtnVisible(int visible) {
                // When the page reports its own left button visible, the native left button is
                // hidden so only one back control shows. The right button becomes visible in both
                // cases.
                if (visible == View.VISIBLE) {
                    setBtnVisibility(View.INVISIBLE, View.VISIBLE);
                } else {
                    setBtnVisibility(View.VISIBLE, View.VISIBLE);
                }
            }
        });
        webView.setOnNewBackCallback(new SapiWebView.OnNewBackCallback() {
            @Override
            public boolean onBack() {
                // Steps back through web history before closing the activity, and returns false
                // either way.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return false;
            }
        });
        webView.setPickPhotoCallback(new SapiWebView.PickPhotoCallback() {
            @Override
            public void onPickImage(int fromCamera, SapiWebView.PickPhotoResult pickPhotoResult) {
                pendingPickResult = pickPhotoResult;
                // A fromCamera of 1 takes the camera path; any other value opens the gallery.
                if (1 == fromCamera) {
                    // Runtime permission checks apply only from Android M (API 23); older versions
                    // launch directly. The camera needs both camera and storage permission,
                    // requested together under code 100 and answered in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        } else {
                            openCamera();
                        }
                    } else {
                        openCamera();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The gallery needs only storage permission, requested under code 101.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        } else {
                            openGallery();
                        }
                    } else {
                        openGallery();
                    }
                }
            }
        });
        webView.setCoverWebBdussCallback(new SapiWebView.CoverWebBdussCallback() {
            @Override
            public void onCoverBduss(String webBduss, SapiWebView.CoverWebBdussResult coverWebBdussResult) {
                // If the page carries a non-empty bduss that differs from this activity's, the
                // result is told to use the activity's bduss instead. An empty or matching web
                // bduss is left alone.
                if (!TextUtils.isEmpty(webBduss) && !webBduss.equals(bduss)) {
                    coverWebBdussResult.setWebBduss(bduss);
                }
            }
        });
        // Read before the status check so that both callbacks below load with the same value.
        bduss = AccountManagerFactory.getManager().getBduss();
        APIWrapper.checkAccountStatus(AccountManagerFactory.getManager().getUid()).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    // An ecode of 1000 clears the stored login info, but loadAccountCenter still
                    // runs with the bduss captured earlier. A parse or read error is ignored, and
                    // the load still happens.
                    if (jsonObject.getInt("ecode") == 1000) {
                        AccountManagerFactory.getManager().clearLoginInfo();
                    }
                } catch (Exception e) {

                }
                loadAccountCenter(bduss);
            }

            @Override
            public void onFail(int errorCode, String info) {
                // A failed status check does not block the page; it loads the same way.
                loadAccountCenter(bduss);
            }
        });
    }
    private void loadAccountCenter(final String bduss) {
        // An empty or null bduss shows a re-login toast and closes the activity instead of
        // loading.
        if (!TextUtils.isEmpty(bduss)) {
            List<String> tpls = new ArrayList<String>();
            tpls.add("pp");
            // Requests a stoken for the single tpl "pp". On success the page loads with it, and on
            // failure it still loads, with a null stoken.
            SapiAccountManager.getInstance().getAccountService().getTplStoken(new GetTplStokenCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(GetTplStokenResult getTplStokenResult) {
                    String ppStoken = getTplStokenResult.tplStokenMap.get("pp");
                    webView.loadAccountCenter(cookies, ppStoken);

                }

                @Override
                public void onFailure(GetTplStokenResult getTplStokenResult) {
                    webView.loadAccountCenter(cookies, null);
                }

                @Override
                public void onFinish() {

                }
            }, bduss, tpls);
        } else {
            Toast.makeText(AccountCenterActivity.this,
                    getString(R.string.sapi_account_center_please_relogin), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // 调用系统相机
    private void openCamera() {
        try {
            String sdCardState = Environment.getExternalStorageState();
            // The camera output file lives on external storage, so without mounted storage the
            // page gets empty image data right away.
            if (!Environment.MEDIA_MOUNTED.equals(sdCardState)) {
                Toast toast = Toast.makeText(AccountCenterActivity.this,
                        R.string.sapi_user_profile_sdcard_unavailable, Toast.LENGTH_SHORT);
                toast.show();
                if (pendingPickResult != null) {
                    pendingPickResult.setImageData("");
                }
            } else {
                File temp = new File(Environment.getExternalStorageDirectory(),
                        "camera_temp_image.jpg");
                // Any earlier capture at this path is removed before the camera writes a fresh one
                // there; onActivityResult reads the same path back for request 1001.
                if (temp.exists()) {
                    temp.delete();
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        Environment.getExternalStorageDirectory(), "camera_temp_image.jpg")));
                intent.putExtra("orientation", 0);
                startActivityForResult(intent, 1001);
            }
        } catch (Throwable e) {
            // The camera could not start; the page gets empty image data.
            if (pendingPickResult != null) {
                pendingPickResult.setImageData("");
            }
        }
    }

    private void openGallery() {
        try {
            // Only on KitKat (API 19) is ACTION_PICK used against the external image store; every
            // other version uses GET_CONTENT with an image type. Both report back as request 1002.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 1002);
            } else {
                Intent innerIntent = new Intent();
                String action = "android.intent.action.GET_CONTENT";
                innerIntent.setType("image/*");
                innerIntent.setAction(action);
                startActivityForResult(innerIntent, 1002);
            }
        } catch (Throwable e) {
            // The picker could not start; the page gets empty image data.
            if (pendingPickResult != null) {
                pendingPickResult.setImageData("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftBtn) {
            onLeftBtnClick();
        } else if (v == rightBtn) {
            onRightBtnClick();
        }
    }

    protected void onLeftBtnClick() {
        goBack();
    }

    protected void onRightBtnClick() {

    }

    private void goBack() {
        if (webView.canGoBack()) {
            // With web history, it steps back in the page; otherwise it closes the activity.
            webView.back();
        } else {
            finish();
        }
    }

    /**
     * navigation title text color
     */
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setLeftBtnRes(int resid) {
        leftBtn.setImageResource(resid);
    }

    /**
     * setCompoundDrawables uses each drawable's existing bounds, so a non-null drawable needs its
     * bounds set first; null clears that side.
     */
    public void setTitleDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        titleView.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Either view may be null if this is called before setupViews, so each is changed only when
     * present.
     */
    public void setBtnVisibility(int left, int right) {
        if (leftBtn != null) {
            leftBtn.setVisibility(left);
        }
        if (rightBtn != null) {
            rightBtn.setVisibility(right);
        }
    }

    /**
     * navigation title content text
     */
    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleText(int res) {
        if (titleView != null) {
            titleView.setText(res);
        }
    }

    private void handlePickedImage(Uri imageUri) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 is the camera. On OK the image is taken from the fixed temp file rather
        // than from data, since the capture was directed there.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                final Uri imageUri = Uri.fromFile(new File(
                        Environment.getExternalStorageDirectory(), "camera_temp_image.jpg"));

                handlePickedImage(imageUri);

                return;
            } else {
                if (pendingPickResult != null) {
                    pendingPickResult.setImageData("");
                }
            }
        } else if (requestCode == 1002) {
            // resultCode is checked before data is touched, so a cancelled pick never calls
            // data.getData().
            if (resultCode == RESULT_OK && data.getData() != null) {

                handlePickedImage(data.getData());

            } else {
                if (pendingPickResult != null) {
                    pendingPickResult.setImageData("");
                }
            }

        } else if (requestCode == 1003) {
            // For request 1003 the page gets empty image data whatever the result code.
            if (resultCode == RESULT_OK) {
                if (pendingPickResult != null) {
                    pendingPickResult.setImageData("");
                }
            } else {
                if (pendingPickResult != null) {
                    pendingPickResult.setImageData("");
                }
            }
        } else if (requestCode == 1004) {
            // Request 1004 with OK replaces bduss from the returned extra and reloads the account
            // center; other results leave the page as it is.
            if (resultCode == RESULT_OK) {
                bduss = data.getStringExtra("bduss");
                loadAccountCenter(bduss);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause, so other code can tell whether this
        // screen is in front.
        Global.accountCenterResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.accountCenterResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Code 100 asked for two permissions, so both of the first two results must be
            // granted. An empty or shorter array counts as denied.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "请开启相机和存储权限", Toast.LENGTH_LONG).show();
                if (pendingPickResult != null) {
                    pendingPickResult.setImageData("");
                }
            }
        } else if (requestCode == 101) {
            // Code 101 asked for one permission, so only its first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(this, "请开启存储权限", Toast.LENGTH_LONG).show();
                if (pendingPickResult != null) {
                    pendingPickResult.setImageData("");
                }
            }
        }
        // Forwarded to the superclass for every request code, including ones this method does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
