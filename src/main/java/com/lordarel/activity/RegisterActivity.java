/*
 * Registers a new account by phone, password and a 4-character code, then logs the new user in.
 * Three text watchers mirror the inputs into the phone, password and authCode fields, and every
 * check and request reads those fields rather than the views. Requesting an SMS or voice code
 * starts a 60-step countdown on the send button, driven by a Timer whose ticks are posted to a
 * main-thread Handler; failed or rejected requests reset it. A valid submit posts to /app/regist.
 * Once the success dialog is confirmed, the same credentials go to /app/login, whose success
 * stores the user id and phone and then the login flag.
 */
package com.lordarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * 用户注册界面
 */
public class RegisterActivity extends SwipeBackActivity {
	/** 输入手机号字段 */
	@ViewInject(R.id.et_user_login_phone_number)
	private EditText phoneInput;

	/** 请输入密码 */
	@ViewInject(R.id.et_user_login_password_number)
	private EditText passwordInput;

	/** 请输入验证码 */
	@ViewInject(R.id.et_user_register_auth_code_input)
	private EditText authCodeInput;

	/** 清除输入icon */
	@ViewInject(R.id.iv_user_login_phone_number_error)
	private ImageView phoneClearIcon;

	/** 清除输入icon */
	@ViewInject(R.id.iv_user_register_auth_code_input)
	private ImageView authClearIcon;

	/** 发送验证码 */
	@ViewInject(R.id.user_login_phone_code)
	private TextView sendCodeText;

	/** 语音验证码 */
	@ViewInject(R.id.user_login_phone_code_voice)
	private TextView voiceCodeText;

	/** 密码明文开关 */
	@ViewInject(R.id.cb_user_password_gone)
	private CheckBox passwordToggle;

	/** 查看协议 */
	@ViewInject(R.id.tv_user_register_protocol_description)
	private TextView protocolText;

	/** 确认协议同意 */
	@ViewInject(R.id.cb_user_register_protocol)
	private CheckBox protocolCheckBox;

	/** 手机验证码 */
	private String authCode;

	/** 登录密码 */
	private String password;
	
	/** 手机号码 */
	private String phone;

	/** 提交按钮 */
	@ViewInject(R.id.bt_user_register_accomplish)
	private TextView submitButton;

	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_register_activity);
		// Binds the @ViewInject fields to the inflated layout; it must follow setContentView and
		// precede addListeners and addClick, which dereference those fields.
		x.view().inject(this);

		initView();
		addListeners();
		addClick();

	}

	/**
	 * 触发事件处理
	 */
	private void addClick() {
		sendCodeText.setOnClickListener(clickListener);
		voiceCodeText.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		protocolText.setOnClickListener(clickListener);
		phoneClearIcon.setOnClickListener(clickListener);
		authClearIcon.setOnClickListener(clickListener);
		leftOptionText.setOnClickListener(clickListener);
	}

	/**
	 * 事件监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Taps that ClickUtil.isFastClick flags are ignored before any branch runs.
			if (!ClickUtil.isFastClick()) {
				Intent intent = new Intent();
				switch (v.getId()) {
				/* 返回 */
				case R.id.tv_home_page_left_option:
					RegisterActivity.this.finish();
					break;
				/* 手机号码右侧小x */
				case R.id.iv_user_login_phone_number_error:
					phoneInput.setText("");
					break;
				/* 验证码 右侧x */
				case R.id.iv_user_register_auth_code_input:
					authCodeInput.setText("");
					break;
				/* 短信验证 */
				case R.id.user_login_phone_code:
					if (checkPhone()) {
						// The countdown starts before the request goes out; the failure callbacks
						// of sendSmsCode call resetCountdown to make the button usable again.
						startCountdown();
						sendSmsCode();
					}
					break;
				/* 语音验证 */
				case R.id.user_login_phone_code_voice:
					if (checkPhone()) {
						// The voice request is sent only after the user confirms this dialog. It
						// shares the send-code countdown, and only sendCodeText, not
						// voiceCodeText, is made unclickable by it.
						DialogHelper.showTwoButtonDialog(RegisterActivity.this,
								"你将发送语音验证",new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										startCountdown();
										sendVoiceCode();
									}
									}, null);
					}
					break;
				/* 完成注册 */
				case R.id.bt_user_register_accomplish:
					// When validateInput passes it has already opened a progress dialog;
					// handleRegisterResponse or the register onError callback dismisses it.
					if (validateInput()) {
						register();
					}
					break;
				/* 查看协议 */
				case R.id.tv_user_register_protocol_description:
					// 进入协议界面
					intent.setClass(RegisterActivity.this, UserRegisterProtocolActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 初始化
	 */
	private void initView() {

	}

	/**
	 * 注册事件监听
	 */
	private void addListeners() {
		// 监听手机输入框
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each of the three watchers re-reads all three inputs, so after any edit the
				// phone, password and authCode fields hold the current trimmed text; before the
				// first edit they are still null.
				phone = phoneInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				authCode = authCodeInput.getText().toString().trim();
			}
		});
		// 监听密码框
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phone = phoneInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				authCode = authCodeInput.getText().toString().trim();
			}
		});
		// 监听验证码输入框
		authCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phone = phoneInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				authCode = authCodeInput.getText().toString().trim();
			}
		});
		// 焦点事件
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shows the phone clear icon while the phone box has focus and swaps to the code
				// box's icon when it loses focus.
				if (hasFocus) {
					phoneClearIcon.setVisibility(View.VISIBLE);
					authClearIcon.setVisibility(View.INVISIBLE);
				} else {
					phoneClearIcon.setVisibility(View.INVISIBLE);
					authClearIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		// 焦点事件
		authCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phoneClearIcon.setVisibility(View.INVISIBLE);
					authClearIcon.setVisibility(View.VISIBLE);
				} else {
					phoneClearIcon.setVisibility(View.VISIBLE);
					authClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});

		// 焦点事件
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides both clear icons whether the password box gains or loses focus.
				phoneClearIcon.setVisibility(View.INVISIBLE);
				authClearIcon.setVisibility(View.INVISIBLE);
			}
		});

		// 明文和密文的切换
		passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type switches between visible and masked characters without
				// touching the entered text.
				if (isChecked) {
					// 显示为明文
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 显示为密文
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	/**
	 * 发送语音验证码
	 */
	protected void sendVoiceCode() {
		// Uses the same phone and type values as sendSmsCode but a different endpoint; the phone
		// is the mirrored field that checkPhone has just validated.
		RequestParams requestParams = new RequestParams(AppConfig.fallbackBaseUrl + "/app/sendYYMsg");
		requestParams.addBodyParameter("phone", phone);
		requestParams.addBodyParameter("type", "1");

		HttpUtil.send(requestParams, new HttpUtil.HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				handleVoiceCodeResponse(result);
			}

			@Override
			public void onError(HttpException ex) {
				// A transport error or a cancellation frees the send button at once instead of
				// waiting out the countdown.
				resetCountdown();
			}
			@Override
			public void onCancelled() {
				resetCountdown();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
			}

		});
	}

	/**
	 * 获取语音验证码数据回调
	 *
	 * @param response
	 */
	protected void handleVoiceCodeResponse(JSONObject response) {

		// Any code other than "0" resets the countdown and shows the server msg, while "0" leaves
		// the countdown running. A reply missing code or msg throws JSONException, which is only
		// logged.
		DialogHelper.dismissProcessDialog();
		try {
			// 获取失败
			if (!response.getString("code").equals("0")) {
				resetCountdown();
				DialogHelper.showOneButtonDialog(response.getString("msg"), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 注册
	 */
	private void register() {
		// Posts the mirrored phone, password and code, which validateInput checked just before.
		RequestParams requestParams = new RequestParams(AppConfig.fallbackBaseUrl + "/app/regist");
		requestParams.addBodyParameter("phone", phone);
		requestParams.addBodyParameter("pwd", password);
		requestParams.addBodyParameter("code", authCode);

		HttpUtil.send(requestParams, new HttpUtil.HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				handleRegisterResponse(result);
			}

			@Override
			public void onError(HttpException ex) {
				// Network failures close the progress dialog opened by validateInput and show the
				// network_error text.
				DialogHelper.dismissProcessDialog();
				DialogHelper.showOneButtonDialog(getResources().getString(R.string.network_error), null);
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {

			}

		});
	}
	
		/**
		 * 注册回调
		 *
		 * @param response
		 */
		protected void handleRegisterResponse(JSONObject response) {
			DialogHelper.dismissProcessDialog();
			try {
				// 注册成功
				if (response.getString("code").equals("0")) {
					DialogHelper.showOneButtonDialog(response.getString("msg"), new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							BaseAplication.getInstance().finishActivitiesExceptMain();
							login();
						}
					});
				} else {
					DialogHelper.showOneButtonDialog(response.getString("msg"), null);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	/**
	 * 登录
	 */
	protected void login() {
		// Sends the just-registered credentials; this request opens no progress dialog, and an
		// error only shows network_error.
		RequestParams requestParams = new RequestParams(AppConfig.fallbackBaseUrl + "/app/login");
		requestParams.addBodyParameter("phone", phone);
		requestParams.addBodyParameter("pwd", password);

		HttpUtil.send(requestParams, new HttpUtil.HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				handleLoginResponse(result);
			}

			@Override
			public void onError(HttpException ex) {
				DialogHelper.showOneButtonDialog(getResources().getString(R.string.network_error), null);
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {

			}

		});
	}

	/**
	 * 登录回调
	 * 
	 * @param response
	 */
	protected void handleLoginResponse(JSONObject response) {
		try {
			// Dismissed first, so both branches continue with no progress dialog showing.
			DialogHelper.dismissProcessDialog();
			// 登录成功
			if (response.optString("code").equals("0")) {
				//保存用户标识码和登录密码
				SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper();
				AppConfig.isExiting = true;
				
				// Stores the server userId in the client_userId file and the phone under
				// local_shared_file, both keys that logout in MyUserActivity removes. A reply
				// without userId throws JSONException here, which is only logged, and the rest of
				// this branch is skipped.
				sharedPrefsHelper.putString("client_userId", "userId", response.getString("userId"));
				sharedPrefsHelper.putString("local_shared_file", "userPhone", phone);
				/************单例保存用户信息************/
				UserSession.getInstance().setLoginToken(phone);
				// The UserSession singleton now holds the phone as its login token and the server
				// userId, which UserBankActivity later sends.
				UserSession.getInstance().setUserId(response.getString("userId"));
				
				// The islogin flag is written only from this dialog's button, through
				// saveLoginState.
				DialogHelper.showOneButtonDialog(response.optString("msg"), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						saveLoginState();
					}
				});
				
				
			} else {
				DialogHelper.dismissProcessDialog();
				DialogHelper.showOneButtonDialog(response.optString("msg"), null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 登录成功后保存登录状态到本地
     */
    private void saveLoginState(){
		//保存登录标志
		SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper();
		// Writes the flag that logout removes, marks the application logged in, sets
		// AppConfig.sessionExpired and then closes this screen.
		sharedPrefsHelper.putString("local_shared_file", "islogin", "true");
		sharedPrefsHelper.putString("local_shared_file", "userPhone", phone);
		BaseAplication.getInstance().setLoggedIn(true);
		AppConfig.sessionExpired = true;
		finish();
    }
	
	/**
	 * 输入验证
	 * 
	 * @return
	 */
	protected boolean validateInput() {
		boolean isValid = false;
		// Unless ClickUtil.areAllFilled accepts all three fields, the method returns false without
		// any message. The checks then run in order and stop at the first failure. For example, an
		// 11-character phone, a 5-character code and a 6-character password fail on the code
		// length and show verification_code.
		if (ClickUtil.areAllFilled(phone, authCode, password)) {
			if (phone.length() != 11) {
				DialogHelper.showOneButtonDialog(getResources().getString(R.string.phone_error), null);
			} else if(authCode.length() != 4) {
				DialogHelper.showOneButtonDialog(getResources().getString(R.string.verification_code), null);
			} else if(password.length() < 6) {
				DialogHelper.showOneButtonDialog("密码长度不能少于6位", null);
			} else if (!protocolCheckBox.isChecked()) {// 检查用户协议是否选择
				DialogHelper.showOneButtonDialog("请确认同意用户协议", null);
			} else {
				isValid = true;
				// The progress dialog opens only when every check passes; the register callbacks
				// dismiss it.
				DialogHelper.showProcessDialog();
			}
		}
		return isValid;
	}

	/**
	 * 发送验证码
	 */
	protected void sendSmsCode() {
		RequestParams requestParams = new RequestParams(AppConfig.fallbackBaseUrl + "/app/sendMsg");
		requestParams.addBodyParameter("phone", phone);
		requestParams.addBodyParameter("type", "1");

		HttpUtil.send(requestParams, new HttpUtil.HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				handleSmsCodeResponse(result);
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
			public void onFinished() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				
			}

		});
	}

	/**
	 * 发送验证码回调
	 *
	 * @param response
	 */
	protected void handleSmsCodeResponse(JSONObject response) {
		// Handled like the voice reply: only a non-"0" code resets the countdown and shows msg,
		// and a malformed reply is only logged.
		DialogHelper.dismissProcessDialog();
		try {
			// 获取验证码失败
			if (!response.getString("code").equals("0")) {
				resetCountdown();
				DialogHelper.showOneButtonDialog(response.getString("msg"), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移动端登录验证
	 * 
	 * @return
	 */
	protected boolean checkPhone() {
		boolean isValid = false;
		// An empty phone gets login_phone_not_null; any length other than 11, such as a 10-digit
		// entry, gets input_right_phone.
		if (ClickUtil.isEmpty(phone)) {
			DialogHelper.showOneButtonDialog(getResources().getString(R.string.login_phone_not_null), null);
		} else if (ClickUtil.isEmpty(phone) || phone.length() != 11) {
			DialogHelper.showOneButtonDialog(getResources().getString(R.string.input_right_phone), null);
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 按钮防重复点击
	 */
	/** 控制可点击激活状态的计时器 */
	private Timer timer = null;

	/** 控制可点击激活状态的变量 */
	private int countdown = 60;

	/** 开始倒计时 */
	private void startCountdown() {
		// Cancelling first means a restarted countdown never leaves two timers posting ticks; a
		// cancelled Timer cannot be rescheduled, so a fresh daemon Timer is created.
		cancelTimer();
		if (timer == null) {
			timer = new Timer(true);
		}
		sendCodeText.setClickable(false);
		// The first tick fires at once and then every 1000 ms on the timer's background thread. It
		// only posts a message, and countdownHandler then updates the button on the main thread
		// that created it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownHandler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	/** 取消计时器 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 重置倒计时 */
	private void resetCountdown() {
		cancelTimer();
		// Restores the counter so the next start counts from 60 again, and makes the button
		// clickable and fully opaque.
		countdown = 60;
		sendCodeText.setClickable(true);
		sendCodeText.setText("获取验证码");
		sendCodeText.setAlpha(1f);
	}

	/** handler */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Shows the value before decrementing it. Starting from 60, the label reads 60, 59 …
			// 0, and the tick that shows 0 calls resetCountdown, so the button stays blocked for
			// about 60 seconds across 61 ticks.
			sendCodeText.setText("重新发送" + countdown);
			sendCodeText.setAlpha(0.5f);

			if (countdown == 0) {
				resetCountdown();
			} else {
				countdown--;
			}
		}
	};

	/** onDestroy */
	@Override
	protected void onDestroy() {
		// Stops the timer so no further ticks are posted after the screen is destroyed.
		cancelTimer();
		super.onDestroy();
	}

	/** onResume */
	@Override
	protected void onResume() {
		super.onResume();

	}

}
