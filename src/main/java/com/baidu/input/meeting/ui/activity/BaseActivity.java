/*
 * Shared base for the meeting screens. It inflates the meeting_main layout with a navigation
 * drawer and a toolbar, shows the login state in the drawer, keeps an anti-interference checkbox
 * in step with the READ_PHONE_STATE permission and a stored preference, and starts QR-code
 * scanning. onCreate builds the two helpers before initViews wires the listeners, and onResume
 * re-syncs the checkbox and account views each time the screen returns. The QR path runs from the
 * toolbar click to a permission check under code 8, then a nickname dialog if needed, then
 * QrcodeUrlHelper.startScan. Its result comes back through onActivityResult and onQrCodeUrlResult.
 */
package com.baidu.input.meeting.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.ActionLogger;
import android.support.v4.app.ActivityCompat;
import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.meeting.NickNameHelper;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.QrcodeUrlHelper;
import com.baidu.input.layout.widget.CircleImageView;
import com.baidu.input.meeting.ui.view.MeetingToolBar;
import com.baidu.input.meeting.ui.view.navigation.NavigationView;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

/**
 * Acts as its own checkbox listener and as the receiver of scanned QR-code URLs, so the checkbox
 * and the QR helper both call back into this activity.
 */
public abstract class BaseActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, QrcodeUrlHelper.OnQrCodeUrlResult {

    private DrawerLayout drawerLayout;
    private CircleImageView loginIconView;
    private ImeTextView loginStateView;
    private CheckBox antiInterferenceCheckBox;
    /**
     * Row around the checkbox; clicking it toggles the box, which then goes through
     * onCheckedChanged.
     */
    private RelativeLayout antiDisturbLayout;

    private QrcodeUrlHelper qrcodeUrlHelper;

    /**
     * Holds the nickname that the QR flow checks before scanning; onResume copies the account
     * username into it.
     */
    private NickNameHelper nickNameHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_main);

        // Created before initViews, so the toolbar's QR listener and onActivityResult always find
        // a helper.
        qrcodeUrlHelper = new QrcodeUrlHelper(this);

        nickNameHelper = new NickNameHelper();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (antiInterferenceCheckBox != null) {
            // The listener is detached while the box is set in code, so restoring the saved state
            // neither re-saves the preference nor triggers a permission request; it is reattached
            // at the end.
            antiInterferenceCheckBox.setOnCheckedChangeListener(null);
            if (PermissionUtils.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                antiInterferenceCheckBox.setChecked(PreferenceManager.mmkvPreference.getBoolean("meeting_record_anti_interference", false));
            } else {
                // Without the phone-state permission the stored flag is forced to false, so a
                // permission revoked in settings clears the option on the next resume.
                PreferenceManager.mmkvPreference.putBoolean("meeting_record_anti_interference", false).apply();
                antiInterferenceCheckBox.setChecked(false);
            }
            antiInterferenceCheckBox.setOnCheckedChangeListener(this);
        }
        // When no account manager exists this block is skipped and the login views stay as
        // inflated.
        if (Global.accountManager != null) {
            if (!Global.accountManager.isLogin()) {
                loginStateView.setText(R.string.meeting_nav_login);
                ImageLoader.with(this).load(R.drawable.meeting_nav_login_head).into(loginIconView);
            } else {
                Global.accountManager.loadUserProfile(this, loginIconView, loginStateView);
                // The nickname is written only when the username is non-empty and differs from it,
                // which avoids a write on every resume.
                if (!TextUtils.isEmpty(Global.accountManager.getUsername()) && !Global.accountManager.getUsername().equals(nickNameHelper.getNickName())) {
                    nickNameHelper.setNickName(Global.accountManager.getUsername());
                }
            }
        }
    }

    /**
     * Does nothing when already logged in. When Global.networkType is 0 it shows the network
     * error toast instead of opening the account page.
     */
    private void openLoginPage() {
        // A null account manager counts as logged out, so the login page can still open.
        if (Global.accountManager == null || !Global.accountManager.isLogin()) {
            if (Global.networkType == 0) {
                ToastUtil.showTextRes(Global.getAppContext(), R.string.network_err, Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, ImeAccountActivity.class);
                startActivity(intent);
            }
        }
    }

    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        loginStateView = (ImeTextView) findViewById(R.id.login_state);
        loginIconView = (CircleImageView) findViewById(R.id.login_icon);
        antiInterferenceCheckBox = (CheckBox) findViewById(R.id.checkbox);
        antiDisturbLayout = (RelativeLayout) findViewById(R.id.anti_disturb_layout);
        // Toggling through the row routes through onCheckedChanged exactly like a direct tap on
        // the box.
        antiDisturbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                antiInterferenceCheckBox.toggle();
            }
        });

        MeetingToolBar toolbar = (MeetingToolBar) findViewById(R.id.toolbar_container);
        // The toggle opens the start-side drawer, or closes every open drawer if that one is
        // already open.
        toolbar.setToggleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            }
        });
        toolbar.setQRCodeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().logEvent(718);
                checkQrcodePermissionAndShow();
            }
        });

        // Navigation and login wiring happens only when the layout has a drawer. The item listener
        // returns false, so no navigation click is reported as handled.
        if (drawerLayout != null) {
            ((NavigationView) findViewById(R.id.nav_view)).setOnNavigationItemClickListener(new NavigationView.OnNavigationClickListener() {
                @Override
                public boolean onNavigationItemClick(MenuItem item) {
                    return false;
                }
            });

            View.OnClickListener loginListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLoginPage();
                }
            };
            // No checked-change listener is attached yet, so this only updates the view and saves
            // nothing; onResume later attaches it.
            if (!PermissionUtils.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                antiInterferenceCheckBox.setChecked(false);
            }
            loginIconView.setOnClickListener(loginListener);
            loginStateView.setOnClickListener(loginListener);
        }
    }

    private void checkQrcodePermissionAndShow() {
        // Request code 8 ties this check to the matching branch in onRequestPermissionsResult. The
        // check uses PermissionManager's list for code 8, while the request names record-audio and
        // storage explicitly.
        if (PermissionUtils.checkSelfPermissions(PermissionManager.getInstance().getPermissionsForCode(8))) {
            ensureNickNameThenFetchQrcode();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    8);
        }
    }

    private void ensureNickNameThenFetchQrcode() {
        // An empty nickname or an automatically set one both force the edit dialog. Its callback
        // ignores the entered names and just starts the scan.
        if (TextUtils.isEmpty(nickNameHelper.getNickName()) || nickNameHelper.isNickNameAutoSet()) {
            //若当前未设置昵称，则弹出对话框
            nickNameHelper.showEditDialog(this, new NickNameHelper.OnNickNameEdit() {
                @Override
                public void onNickNameEdit(String nickName, String defaultNickName) {
                    qrcodeUrlHelper.startScan(BaseActivity.this);
                }
            });
        } else {
            qrcodeUrlHelper.startScan(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the screen is left only when no drawer is open.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onQrCodeUrlResult(String url) {
        // An empty or null URL shows a long error toast instead of starting a meeting.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showTextRes(this, R.string.error_url_empty, Toast.LENGTH_LONG);
        } else {
            NoteUtils.startMeetingWithUrl(this, url);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the box without the permission asks for it under code 1. The preference is
        // still saved as checked right away, and onRequestPermissionsResult corrects it
        // afterwards.
        if (isChecked && !PermissionUtils.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

        }
        PreferenceManager.mmkvPreference.putBoolean("meeting_record_anti_interference", isChecked).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from onCheckedChanged. The box and the preference are reset to the actual
        // permission state, with the listener detached so the reset does not loop back into
        // another request.
        if (requestCode == 1) {
            boolean isOpen = PermissionUtils.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            antiInterferenceCheckBox.setOnCheckedChangeListener(null);
            antiInterferenceCheckBox.setChecked(isOpen);
            antiInterferenceCheckBox.setOnCheckedChangeListener(this);
            PreferenceManager.mmkvPreference.putBoolean("meeting_record_anti_interference", isOpen).apply();
            if (!isOpen) {
                // On denial the left button only closes the dialog, while the right button opens
                // the permission settings and finishes the activity.
                new PermissionResultDialog(this, null, new PermissionResultDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {
                        PermissionUtils.showPermissionSettings();
                        finish();
                    }
                }, 1).show();
            }
        } else if (8 == requestCode) {
            // Code 8 rechecks the same list used in checkQrcodePermissionAndShow. If it is
            // granted, the QR flow resumes at the nickname step; otherwise either dialog button
            // finishes the activity.
            if (PermissionUtils.checkSelfPermissions(PermissionManager.getInstance().getPermissionsForCode(8))) {
                ensureNickNameThenFetchQrcode();
            } else {
                new PermissionResultDialog(this, null, new PermissionResultDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(AlertDialog dialog) {
                        finish();
                    }

                    @Override
                    public void onRightButtonClick(AlertDialog dialog) {
                        PermissionUtils.showPermissionSettings();
                        finish();
                    }
                }, 8).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the helper, which was built with this activity as its result listener, can
        // handle the scan result it started.
        qrcodeUrlHelper.onActivityResult(requestCode, resultCode, data);
    }
}
