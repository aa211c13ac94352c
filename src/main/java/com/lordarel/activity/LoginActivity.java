/*
 * Signs a user in with phone and password, and links to the register and forgot-password screens.
 * The text watchers keep phoneText and passwordText current, but validateInput rereads the inputs
 * itself before checking them. A login click that passes validation shows the progress dialog and
 * posts to the login endpoint. On a "0" code the user id and phone go to preferences and
 * UserSession, and once the user confirms the server message, saveLoginState marks the app as
 * logged in and closes the screen.
 */
package com.lordarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.base.BaseAplication;
import com.lordarel.base.SwipeBackActivity;
import com.lordarel.config.AppConfig;
import com.lordarel.net.UserSession;
import com.lordarel.util.ClickUtil;
import com.lordarel.util.DialogHelper;
import com.lordarel.util.HttpUtil;
import com.lordarel.util.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 */
public class LoginActivity extends SwipeBackActivity {

    @ViewInject(R.id.tv_title_right) private TextView registerLinkView;
    @ViewInject(R.id.tv_user_login_forget_password) private TextView forgetPasswordView;
    @ViewInject(R.id.iv_user_login_phone_number_error) private ImageView phoneClearIcon;
    @ViewInject(R.id.iv_user_login_password_number_error)private ImageView passwordClearIcon;
    @ViewInject(R.id.bt_user_login_button) private Button loginButton;
    @ViewInject(R.id.ll_more_message_notice_title) private LinearLayout noticeContainer;

    @ViewInject(R.id.et_user_login_phone_number)
    private EditText phoneEdit;
    @ViewInject(R.id.et_user_login_password_number)
    private EditText passwordEdit;
    /**
     * They start as "" rather than null, so they hold a value before any edit.
     */
    private String phoneText = "";
    private String passwordText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
        x.view().inject(this);

        initLayout();
        initInputListeners();
        addClick();

    }

    private void addClick() {
        registerLinkView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgetPasswordView.setOnClickListener(clickListener);
        phoneClearIcon.setOnClickListener(clickListener);
        passwordClearIcon.setOnClickListener(clickListener);
    }

    private void initLayout() {
        // Registers this activity with the BaseAplication instance, then passes the notice
        // container to adjustTitleHeight.
        BaseAplication.getInstance().addActivity(this);
        this.adjustTitleHeight(noticeContainer);
    }

    private void initInputListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneText = phoneEdit.getText().toString().trim();
                passwordText = passwordEdit.getText().toString().trim();
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneText = phoneEdit.getText().toString().trim();
                passwordText = passwordEdit.getText().toString().trim();
            }
        });
        // Each focus change toggles the two clear icons: the focused field's icon is shown and the
        // other is hidden, and losing focus sets the reverse, so after every change exactly one of
        // the two icons is visible.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    phoneClearIcon.setVisibility(View.VISIBLE);
                    passwordClearIcon.setVisibility(View.INVISIBLE);

                }else{
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                    passwordClearIcon.setVisibility(View.VISIBLE);

                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                    passwordClearIcon.setVisibility(View.VISIBLE);
                }else{
                    phoneClearIcon.setVisibility(View.VISIBLE);
                    passwordClearIcon.setVisibility(View.INVISIBLE);

                }
            }
        });

    }

    /**
     * Taps that ClickUtil.isFastClick rejects are dropped before anything else. The Intent built
     * here is used only by the register and forgot-password cases.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.iv_user_login_phone_number_error:
                    phoneEdit.setText("");
                    break;
                case R.id.iv_user_login_password_number_error:
                    passwordEdit.setText("");
                    break;
                case R.id.bt_user_login_button:
                    if (validateInput()) {
                        phoneText = phoneEdit.getText().toString().trim();
                        passwordText = passwordEdit.getText().toString().trim();
                        // The progress dialog shown here is dismissed by handleLoginResult or by
                        // the request's onError.
                        DialogHelper.showProcessDialog();
                        requestLogin();
                    }
                    break;
                case R.id.tv_title_right:
                    intent.setClass(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tv_user_login_forget_password:
                    intent.setClass(LoginActivity.this, ForgetActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    protected void requestLogin() {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/app/login");
        params.addBodyParameter("phone", phoneText);
        params.addBodyParameter("pwd", passwordText);
        HttpUtil.send(params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleLoginResult(jsonObject);
            }

            @Override
            public void onError(HttpException ex) {
                DialogHelper.dismissProcessDialog();
                DialogHelper.showOneButtonDialog(getResources().getString(R.string.network_error), null);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * A reply without "code" gets "" from optString and takes the failure branch. A success reply
     * without "userId" throws from getString after AppConfig.isExiting has been set, so only a
     * stack trace is printed and no dialog appears.
     */
    protected void handleLoginResult(JSONObject jsonObject) {
        try {
            DialogHelper.dismissProcessDialog();
            if (jsonObject.optString("code").equals("0")) {

                SharedPrefsHelper sharePrefs = new SharedPrefsHelper();
                AppConfig.isExiting = true;

                sharePrefs.putString("client_userId", "userId", jsonObject.getString("userId"));
                sharePrefs.putString("local_shared_file", "userPhone", phoneText);

                UserSession.getInstance().setMobilePhone(phoneText);
                UserSession.getInstance().setUserId(jsonObject.getString("userId"));

                DialogHelper.showOneButtonDialog(jsonObject.optString("msg"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveLoginState();                    }
                });
            } else {
                DialogHelper.dismissProcessDialog();
                DialogHelper.showOneButtonDialog(jsonObject.optString("msg"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the "islogin" flag and the phone to "local_shared_file", marks BaseAplication as
     * logged in, sets AppConfig.sessionExpired and closes the screen.
     */
    private void saveLoginState() {
        // 保存登录状态
        SharedPrefsHelper sharePrefs = new SharedPrefsHelper();
        sharePrefs.putString("local_shared_file", "islogin", "true");
        // 保存手机号
        sharePrefs.putString("local_shared_file", "userPhone", phoneText);
        BaseAplication.getInstance().setLoggedIn(true);
        AppConfig.sessionExpired = true;
        finish();
    }

    /**
     * Rereads both inputs, then checks in order: phone empty, password empty, phone length other
     * than 11, password shorter than 6. The first rule that fails shows its message; for example,
     * an 11-character phone with password "12345" fails only the last check.
     */
    protected boolean validateInput() {
        boolean isValid = false;
        phoneText = phoneEdit.getText().toString().trim();
        passwordText = passwordEdit.getText().toString().trim();
        if (ClickUtil.isEmpty(phoneText)) {
            DialogHelper.showOneButtonDialog(getResources().getString(R.string.login_phone_not_null), null);
        } else if (ClickUtil.isEmpty(passwordText)) {
            DialogHelper.showOneButtonDialog(getResources().getString(R.string.login_password_not_null), null);
        } else if (phoneText.length() != 11) {
            DialogHelper.showOneButtonDialog(getResources().getString(R.string.login_input_right_phone), null);
        } else if (passwordText.length() < 6) {
            DialogHelper.showOneButtonDialog(getResources().getString(R.string.login_input_right_password1), null);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The back key is consumed: it finishes the activity and returns true, so the default back
     * handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
