/*
 * Takes a phone number and its carrier service password, posts them with the session's user id,
 * and reports the server's message. onCreate inflates and injects the views, fills in the phone
 * from the login preferences and routes three views through one listener that drops rapid taps. A
 * confirm tap leads to submitOperatorInfo, which checks the fields, raises the progress dialog and
 * sends the request. handleSubmitResponse or the error callback then takes that dialog down again,
 * and a success reply's flag is written only after the user dismisses its message.
 */
package com.lordarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.base.SwipeBackActivity;
import com.lordarel.config.AppConfig;
import com.lordarel.net.UserSession;
import com.lordarel.util.ClickUtil;
import com.lordarel.util.DialogHelper;
import com.lordarel.util.HttpUtil;
import com.lordarel.util.SharedPrefsHelper;

import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 运营商验证 (中国移动): the phone and its service password go to the server; a passed check
 * stores the flag that UserInfoTestActivity reads.
 */
public class UserOperatorsYdActivity extends SwipeBackActivity {

	/** title*/
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView centerTitleText;

	/** 返回键文案 */
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;

	/** 编辑icon*/
	@ViewInject(R.id.iv_user_idcard_text_icon)
	private ImageView idCardIcon;

	/** 手机号 */
	@ViewInject(R.id.et_user_operator_phone)
	private EditText phoneInput;

	/** 服务密码 */
	@ViewInject(R.id.et_user_operator_password)
	private EditText passwordInput;

	/** 确认按钮 */
	@ViewInject(R.id.btn_user_operator_confirm)
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_operators_yd_activity);
		// Injection needs the layout set just above; the annotated fields stay null until this
		// runs.
		x.view().inject(this);
		centerTitleText.setText("运营商验证");
		idCardIcon.setVisibility(View.VISIBLE);
		// Uses the number stored under "userPhone"; if that key is absent the field stays empty.
		phoneInput.setText(new SharedPrefsHelper().getString("local_shared_file", "userPhone", ""));
		leftOptionText.setOnClickListener(clickListener);
		idCardIcon.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// ClickUtil keeps one static time for the whole app, so a tap within 500 ms of the
			// last accepted tap on any screen is ignored here.
			if (!ClickUtil.isFastClick()) {
				switch (v.getId()) {
					case R.id.iv_user_idcard_text_icon://我的界面
						startActivity(new Intent(UserOperatorsYdActivity.this, MyUserActivity.class));
						break;
					case R.id.tv_home_page_left_option:
						finish();
						break;
					case R.id.btn_user_operator_confirm:
						submitOperatorInfo();
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * 提交运营商信息
	 */
	protected void submitOperatorInfo() {
		// Trimming makes input of only spaces count as empty.
		String phone = phoneInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// The checks run in order, so only the first missing field is reported and nothing is
		// sent.
		if (phone.isEmpty()) {
			DialogHelper.showOneButtonDialog("手机号不能为空", null);
			return;
		}
		if (password.isEmpty()) {
			DialogHelper.showOneButtonDialog("服务密码不能为空", null);
			return;
		}
		// Shown before sending; both callbacks below dismiss it.
		DialogHelper.showProcessDialog();
		RequestParams requestParams = new RequestParams(
				AppConfig.fallbackBaseUrl + "/app/operator/addOperatorAll");
		// The id held by the session, which is "0" after a logout.
		requestParams.addBodyParameter("userId", UserSession.getInstance().getUserId());
		requestParams.addBodyParameter("phone", phone);
		requestParams.addBodyParameter("pwd", password);

		HttpUtil.send(requestParams, new HttpUtil.HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				handleSubmitResponse(result);
			}

			@Override
			public void onError(HttpException ex) {
				// A failed request only removes the progress dialog; this screen shows no message
				// for it.
				DialogHelper.dismissProcessDialog();
			}
		});
	}

	/**
	 * 提交运营商信息回调: code "0" stores the flag and closes once confirmed.
	 */
	protected void handleSubmitResponse(JSONObject response) {
		// Dismissed first so that the result dialog replaces the spinner.
		DialogHelper.dismissProcessDialog();
		// optString gives an empty string for a missing code, so such a reply takes the else
		// branch and only shows its message.
		if (response.optString("code").equals("0")) {
			DialogHelper.showOneButtonDialog(response.optString("msg"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs only when the user taps the dialog's button, and the screen closes
					// right after.
					new SharedPrefsHelper().putString("iconoperator", "iconoperator", "true");//更新图标状态
					finish();
				}
			});
		} else {
			DialogHelper.showOneButtonDialog(response.optString("msg"), null);
		}
	}
}
