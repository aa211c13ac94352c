/*
 * Resets a forgotten login password through phone verification, then signs the user in with the
 * new password. The four text watchers keep phoneText, passwordText, codeText and rePasswordText
 * in step with the inputs, and the click listener works from those cached strings. The code
 * buttons validate the phone, start a 60-second countdown on the SMS button and request an SMS or
 * voice code. The submit button validates every input and posts the reset. A successful reset
 * leads, once the user confirms the dialog, to a login request whose success stores the user id
 * and phone and closes the screen.
 */
package com.lordarel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetActivity extends SwipeBackActivity {

    @ViewInject(R.id.et_user_login_phone_number)
    private EditText phoneEdit;
    @ViewInject(R.id.et_user_login_password_number_ensure)
    private EditText passwordEnsureEdit;
    @ViewInject(R.id.et_user_register_auth_code_input)
    private EditText authCodeEdit;
    @ViewInject(R.id.bt_user_register_accomplish)
    private TextView submitView;
    @ViewInject(R.id.user_login_phone_code)
    private TextView phoneCodeView;
    @ViewInject(R.id.user_login_phone_code_voice)
    private TextView voiceCodeView;

    @ViewInject(R.id.iv_user_login_phone_number_error)
    private ImageView phoneClearIcon;
    @ViewInject(R.id.iv_user_register_auth_code_input)
    private ImageView authCodeClearIcon;
    @ViewInject(R.id.iv_user_login_password_number)
    private ImageView passwordClearIcon;
    @ViewInject(R.id.iv_user_login_password_number_ensure)
    private ImageView passwordEnsureClearIcon;
    /**
     * These four strings start as null and are assigned only by the text watchers, so each stays
     * null until the user edits one of the four inputs; after any edit, all four are refreshed
     * together.
     */
    private String phoneText;
    private String passwordText;
    private String rePasswordText;
    private String codeText;

    @ViewInject(R.id.tv_home_page_left_option)
    private TextView leftOptionView;
    @ViewInject(R.id.tv_home_page_ceter_option)
    private TextView titleView;
    @ViewInject(R.id.et_user_login_password_number)
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_forget_activity);
        x.view().inject(this);

        initTitle();

        initInputListeners();
        addClick();
    }

    private void addClick() {
        phoneCodeView.setOnClickListener(clickListener);
        voiceCodeView.setOnClickListener(clickListener);
        submitView.setOnClickListener(clickListener);
        leftOptionView.setOnClickListener(clickListener);

        phoneClearIcon.setOnClickListener(clickListener);
        authCodeClearIcon.setOnClickListener(clickListener);
        passwordClearIcon.setOnClickListener(clickListener);
        passwordEnsureClearIcon.setOnClickListener(clickListener);
    }

    private void initTitle() {
        titleView.setText("忘记登录密码");
    }

    /**
     * Each watcher rereads all four inputs, not just its own, so whichever field changed, the
     * cached strings form one consistent snapshot; the clear icons' setText("") calls also pass
     * through these watchers.
     */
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
                codeText = authCodeEdit.getText().toString().trim();
                rePasswordText = passwordEnsureEdit.getText().toString().trim();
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
                codeText = authCodeEdit.getText().toString().trim();
                rePasswordText = passwordEnsureEdit.getText().toString().trim();
            }
        });
        authCodeEdit.addTextChangedListener(new TextWatcher() {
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
                codeText = authCodeEdit.getText().toString().trim();
                rePasswordText = passwordEnsureEdit.getText().toString().trim();
            }
        });
        passwordEnsureEdit.addTextChangedListener(new TextWatcher() {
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
                codeText = authCodeEdit.getText().toString().trim();
                rePasswordText = passwordEnsureEdit.getText().toString().trim();
            }
        });
        // Each focus listener shows only the focused field's clear icon and hides the other three.
        // Losing focus does nothing, because the field that gains focus sets all four icons
        // itself.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                    authCodeClearIcon.setVisibility(View.INVISIBLE);
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                    passwordEnsureClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        authCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                    authCodeClearIcon.setVisibility(View.VISIBLE);
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                    passwordEnsureClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                    authCodeClearIcon.setVisibility(View.INVISIBLE);
                    passwordClearIcon.setVisibility(View.VISIBLE);
                    passwordEnsureClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        passwordEnsureEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                    authCodeClearIcon.setVisibility(View.INVISIBLE);
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                    passwordEnsureClearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Field initializers run during construction, before onCreate, so addClick can attach this
     * listener. ClickUtil.isFastClick is checked first for every button, so a tap it rejects does
     * nothing on any of them.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.iv_user_login_phone_number_error:
                    phoneEdit.setText("");
                    break;
                case R.id.iv_user_register_auth_code_input:
                    authCodeEdit.setText("");
                    break;
                case R.id.user_login_phone_code:
                    if (validatePhone()) {
                        // The countdown starts before the request is sent, which disables the
                        // button at once; the request's error, cancel and non-zero-result paths
                        // call resetCountdown to enable it again.
                        startCountdown();
                        requestSmsCode();
                    }
                    break;
                case R.id.user_login_phone_code_voice:
                    if (validatePhone()) {
                            // For the voice code, the countdown and the request run only in the
                            // confirm listener; the other button gets null, so it triggers
                            // neither.
                            DialogHelper.showTwoButtonDialog(ForgetActivity.this, "你将发送语音验证", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startCountdown();
                                    requestVoiceCode();
                                }
                            }, null);
                    }
                    break;
                case R.id.iv_user_login_password_number:
                    passwordEdit.setText("");
                    break;
                case R.id.iv_user_login_password_number_ensure:
                    passwordEnsureEdit.setText("");
                    break;
                case R.id.bt_user_register_accomplish:
                    // When validateInput passes it also shows the progress dialog, which
                    // handleResetResult or the request's onError dismisses.
                    if (validateInput()) {
                        requestResetPassword();
                    }
                    break;
                case R.id.tv_home_page_left_option:
                    finish();
                    break;
            }
        }
    };

    private void requestResetPassword() {
        // The body carries the cached strings from the text watchers, not a fresh read of the
        // inputs.
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/app/forgetPwd");
        params.addBodyParameter("phone", phoneText);
        params.addBodyParameter("pwd", passwordText);
        params.addBodyParameter("rePwd", rePasswordText);
        params.addBodyParameter("code", codeText);
        HttpUtil.send(params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleResetResult(jsonObject);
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
     * The progress dialog is dismissed before anything else, so it closes on every path. A "code"
     * of "0" means success. Because getString throws JSONException when "code" or "msg" is absent,
     * such a reply only prints a stack trace and shows no dialog.
     */
    protected void handleResetResult(JSONObject jsonObject) {
        DialogHelper.dismissProcessDialog();
        try {
            if (jsonObject.getString("code").equals("0")) {
                    DialogHelper.showOneButtonDialog(jsonObject.getString("msg"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the user confirms, the login request goes out with the same
                            // phone and the new password, and the BaseAplication logout call runs
                            // immediately after it, before that asynchronous login replies.
                            requestLogin();
                            BaseAplication.getInstance().logout();
                        }
                    });
            } else {
                DialogHelper.showOneButtonDialog(jsonObject.getString("msg"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the phone and the new password to the login endpoint, and passes the parsed reply to
     * handleLoginResult.
     */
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
     * "code" and "msg" are read with optString, which gives "" for a missing key, so a reply
     * without "code" takes the failure branch. "userId" is read with getString, so a success reply
     * without it throws after AppConfig.isExiting is already set, and only the stack trace is
     * printed.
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

                // The logged-in flag is written only after the user confirms this dialog; until
                // then only the user id, phone and UserSession have been updated.
                DialogHelper.showOneButtonDialog(jsonObject.optString("msg"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveLoginState();
                    }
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
     * The checks run in this order: phone, code and password all filled (ClickUtil.areAllFilled,
     * which shows no message here), phone of exactly 11 characters, code of exactly 4, both
     * passwords at least 6, then the two passwords equal. For example, an 11-character phone with
     * code "123" stops at the code check. Only when every check passes does it show the progress
     * dialog and return true.
     */
    protected boolean validateInput() {
        boolean isValid = false;
        if (ClickUtil.areAllFilled(phoneText, codeText, passwordText)) {
            if (phoneText.length() != 11) {
                DialogHelper.showOneButtonDialog(getResources().getString(R.string.phone_error), null);
            } else if (codeText.length() != 4) {
                DialogHelper.showOneButtonDialog(getResources().getString(R.string.verification_code), null);
                // 验证密码与重复密码
            } else if (passwordText.length() < 6 || rePasswordText.length() < 6) {
                DialogHelper.showOneButtonDialog("密码长度不能少于6位", null);
            } else if (!passwordText.equals(rePasswordText)) {
                DialogHelper.showOneButtonDialog("密码不一致", null);
            } else {
                DialogHelper.showProcessDialog();
                isValid = true;
            }
        }
        return isValid;
    }


    /**
     * Same body as requestSmsCode but a different endpoint, with "type" set to "2" in both. A
     * network error or a cancellation resets the countdown so the button can be tapped again.
     */
    protected void requestVoiceCode() {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/app/sendYYMsg");
        params.addBodyParameter("phone", phoneText);
        params.addBodyParameter("type", "2");
        HttpUtil.send(params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleVoiceCodeResult(jsonObject);
            }

            @Override
            public void onError(HttpException ex) {
                resetCountdown();
            }

            @Override
            public void onCancelled() {
                resetCountdown();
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
     * Only a non-zero "code" changes anything: it stops the countdown and shows the server's
     * "msg". On "0" the countdown keeps running.
     */
    protected void handleVoiceCodeResult(JSONObject jsonObject) {
        DialogHelper.dismissProcessDialog();
        try {
            String code = jsonObject.getString("code");
            if (!code.equals("0")) {
                resetCountdown();
                DialogHelper.showOneButtonDialog(jsonObject.getString("msg"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void requestSmsCode() {
        RequestParams params = new RequestParams(AppConfig.baseUrl + "/app/sendMsg");
        params.addBodyParameter("phone", phoneText);
        params.addBodyParameter("type", "2");
        HttpUtil.send(params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleSmsCodeResult(jsonObject);
            }

            @Override
            public void onError(HttpException ex) {
                resetCountdown();
            }

            @Override
            public void onCancelled() {
                resetCountdown();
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
     * Handles the SMS reply the same way as handleVoiceCodeResult.
     */
    protected void handleSmsCodeResult(JSONObject jsonObject) {
        DialogHelper.dismissProcessDialog();
        try {
            String code = jsonObject.getString("code");
            if (!code.equals("0")) {
                resetCountdown();
                DialogHelper.showOneButtonDialog(jsonObject.getString("msg"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-empty phone of exactly 11 characters. An empty phone gets the
     * "not null" message, and any other length, such as 10, gets the "input right phone" message.
     */
    protected boolean validatePhone() {
        boolean isValid = false;
        if (ClickUtil.isEmpty(phoneText)) {
            DialogHelper.showOneButtonDialog(getResources().getString(R.string.login_phone_not_null), null);
        } else if (!ClickUtil.isEmpty(phoneText) && phoneText.length() == 11) {
            isValid = true;
        } else {
            DialogHelper.showOneButtonDialog(getResources().getString(R.string.input_right_phone), null);
        }
        return isValid;
    }

    /**
     * Null whenever no countdown is running; stopCountdown cancels and clears it, so
     * startCountdown always builds a new daemon Timer.
     */
    private Timer timer = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so ticks posted from the Timer thread update the button on the UI
     * thread. Each tick shows the current value and then decrements it: the ticks show 60, 59, …
     * 0, and the tick that shows 0 resets. With the first tick immediate and 1000 ms between
     * ticks, the button stays disabled for about 60 seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            phoneCodeView.setText("重新发送" + countdown);
            phoneCodeView.setAlpha(0.5f);
            if (countdown == 0) {
                resetCountdown();
            } else {
                countdown--;
            }
        }
    };
    /**
     * The seconds shown on the SMS button. Only the Handler decrements it, and only resetCountdown
     * puts it back to 60.
     */
    private int countdown = 60;

    /**
     * Any running timer is cancelled first, so two timers never post ticks at once. The button is
     * made unclickable before the first tick, which runs immediately and then repeats every 1000
     * ms.
     */
    private void startCountdown() {
        stopCountdown();
        if (timer == null) {
            timer = new Timer(true);
        }
        phoneCodeView.setClickable(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called both when the count reaches 0 and when a code request fails, so either way the button
     * returns to clickable, full opacity and its original label.
     */
    private void resetCountdown() {
        stopCountdown();
        countdown = 60;
        phoneCodeView.setClickable(true);
        phoneCodeView.setText("获取验证码");
        phoneCodeView.setAlpha(1f);
    }

    /**
     * Cancelling the timer here stops new ticks from being posted to the Handler once the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
