/*
 * Offers bank verification. One button opens BankVerifyActivity, another queries the result from
 * /app/bank/addBankAll, and an icon opens MyUserActivity. If the screen resumes with
 * BankVerifyActivity.finishedByUser set, a tip dialog asks the user to check back later, then
 * clears that flag and closes the screen. A query shows a progress dialog and posts the stored
 * phone and the session user id. The server msg then appears in a non-cancelable dialog whose
 * confirm closes the screen and records the bankicon flag when the code is "0".
 */
package com.lordarel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 网银验证
 */
public class UserBankActivity extends SwipeBackActivity {

    /** title*/	
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView centerTitleText;
	
	/** 返回键文案 */
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;
	
	/** 编辑icon*/
	@ViewInject(R.id.iv_user_idcard_text_icon)
	private ImageView idCardIcon;
	
	/** 提交认证按钮 */
	@ViewInject(R.id.btn_user_bank_confirm)
	private Button confirmButton;
	
	/** 查看验证结果 */
	@ViewInject(R.id.btn_user_bank_check_result)
	private Button checkResultButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bank_activity);
		x.view().inject(this);
		initView();
		initData();		
		addClick();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the first one after onCreate; the flag stays set
		// until the tip dialog's button clears it, so the dialog reappears on each resume until it
		// is confirmed.
		if(BankVerifyActivity.finishedByUser) {
			showVerifyTipDialog();
		}
	}

	/**
	 * 触发事件处理
	 */
	private void addClick() {
		leftOptionText.setOnClickListener(clickListener);
		idCardIcon.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		checkResultButton.setOnClickListener(clickListener);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 点击速度限制
			if (!ClickUtil.isFastClick()) {
				Intent intent = new Intent();		
				switch (v.getId()) {
					/*编辑图标*/
					case R.id.iv_user_idcard_text_icon://我的界面
						intent.setClass(UserBankActivity.this, MyUserActivity.class);
						startActivity(intent);
						break;
					/*返回按钮*/
					case R.id.tv_home_page_left_option:
						UserBankActivity.this.finish();
						break;
					/*提交认证*/
					case R.id.btn_user_bank_confirm:
						startActivity(new Intent(UserBankActivity.this, BankVerifyActivity.class));
						break;
					/*查看认证结果*/
					case R.id.btn_user_bank_check_result: {
						// The progress dialog opened here is dismissed by handleSubmitResponse on
						// success or by onError.
						DialogHelper.showProcessDialog();
						submitBankInfo();
					} break;
	
					default:
						break;
				}
			}
		}
	};

	private void initData() {
	}

	private void initView() {
		centerTitleText.setText("网银验证");
		idCardIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 验证网银信息
	 */
	protected void submitBankInfo() {
		RequestParams requestParams = new RequestParams(
				AppConfig.fallbackBaseUrl + "/app/bank/addBankAll");
		SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper();
		// Sends the phone saved at login, or an empty string if none is stored, together with the
		// user id held by UserSession.
		requestParams.addBodyParameter("phone", sharedPrefsHelper.getString("local_shared_file", "userPhone", ""));
		requestParams.addBodyParameter("userId", UserSession.getInstance().getUserId());

		HttpUtil.send(requestParams, new HttpUtil.HttpCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				handleSubmitResponse(result);
			}

			@Override
			public void onError(HttpException ex) {
				// An error only closes the progress dialog; no message is shown and the screen
				// stays open.
				DialogHelper.dismissProcessDialog();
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
	 * 提交网银信息回调方法
	 * 
	 * @param response
	 */
	protected void handleSubmitResponse(JSONObject response) {
		DialogHelper.dismissProcessDialog();
		try {
			// A reply missing code or msg raises JSONException, which is only logged, so no result
			// dialog appears and the screen stays open.
			showResultDialog(response.getString("code"), response.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 认证结果
	 *
	 * @param code
	 * @param msg
	 */
	private void showResultDialog(String code, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ErrorInfoThemeDialog));
		builder.setCancelable(false);
		builder.setMessage(msg);

		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper();
				// Only code "0" sets the bankicon flag that logout removes; any other code still
				// closes the screen once the message is confirmed.
				if(code.equals("0")) {
					sharedPrefsHelper.putString("bankicon", "bankicon", "true");//更新图标状态
				}
				UserBankActivity.this.finish();
			}
		});
		builder.show();

	}
	
	/**
	 * 完成网银跳转后：显示提示信息，待用户点击确定后结束本页面
	 */
	private void showVerifyTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				UserBankActivity.this, R.style.ErrorInfoThemeDialog));

		builder.setCancelable(false);
		builder.setMessage("为了保证信息的完整性，可能需要几分钟的时间，您可以进行其他项验证，稍后再来查询认证结果~");

		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cleared before finishing, so a later resume of this screen does not show the tip
				// again.
				BankVerifyActivity.finishedByUser = false;
				dialog.dismiss();
				UserBankActivity.this.finish();
			}
		});
		builder.show();
	}
}
