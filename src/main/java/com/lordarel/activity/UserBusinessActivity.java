/*
 * Shows the e-commerce verification screen: one button opens BusinessVerifyActivity to carry out
 * the verification, and another posts the user's phone and id to the server and shows the returned
 * message in a dialog. When the returned code is "0", that dialog's OK button stores the
 * "businessicon" flag as "true", which UserInfoTestActivity reads to mark this step done. On each
 * resume, a static flag on BusinessVerifyActivity decides whether a waiting notice appears
 * instead; confirming the notice clears the flag and closes the screen.
 */
package com.lordarel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.base.SwipeBackActivity;
import com.lordarel.config.AppConfig;
import com.lordarel.util.ClickUtil;
import com.lordarel.util.DialogHelper;
import com.lordarel.util.HttpUtil;
import com.lordarel.util.SharedPrefsHelper;
import com.lordarel.net.UserSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserBusinessActivity extends SwipeBackActivity {
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView titleText;// 标题
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;// 标题左侧返回控件
	@ViewInject(R.id.iv_user_idcard_text_icon)
	private ImageView idcardIcon;// 我的 选项控件

	@ViewInject(R.id.btn_user_business_confirm)
	private Button confirmButton;// 前往验证
	@ViewInject(R.id.btn_user_business_check_result)
	private Button checkResultButton;// 查看结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_business_activity);
		// Injection has to follow setContentView and come before setupTitle and addClick, because
		// both of those use the @ViewInject fields.
		x.view().inject(this);
		setupTitle();// 初始化标题控件
		setupPlaceholder();// 初始化填充项
		addClick();// 添加点击事件处理
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static, so it outlives this activity being paused. It stays set until the
		// waiting dialog's OK resets it, so the notice shows on every resume until then.
		if (BusinessVerifyActivity.finishedByUser) {// 如果用户完成后再进入当前页面，弹出对话框提醒用户
			showReviewedDialog();
		}
	}

	private void addClick() {
		leftOptionText.setOnClickListener(clickListener);
		idcardIcon.setOnClickListener(clickListener);

		confirmButton.setOnClickListener(clickListener);
		checkResultButton.setOnClickListener(clickListener);
	}

	private void setupPlaceholder() {
	}

	private void setupTitle() {
		titleText.setText("电商验证");
		idcardIcon.setVisibility(View.VISIBLE);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that ClickUtil.isFastClick reports as too quick are dropped, so a double tap
			// cannot open two screens or send two check requests.
			if (!ClickUtil.isFastClick()) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.tv_home_page_left_option:
					finish();
					break;
				case R.id.iv_user_idcard_text_icon:
					intent.setClass(UserBusinessActivity.this,
							MyUserActivity.class);
					startActivity(intent);
					break;

				case R.id.btn_user_business_confirm:
					startActivity(new Intent(UserBusinessActivity.this,
							BusinessVerifyActivity.class));
					break;

				case R.id.btn_user_business_check_result:
					// The progress dialog is dismissed in handleCheckResponse or onError. onFinished
					// does nothing, so every new exit path must dismiss it itself.
					DialogHelper.showProcessDialog();
					startCheckRequest();
					break;
				default:
					break;
				}
			}
		}
	};

	protected void startCheckRequest() {
		RequestParams params = new RequestParams(AppConfig.fallbackBaseUrl
				+ "/app/ele/addEleAll");
		SharedPrefsHelper helper = new SharedPrefsHelper();
		// The phone number is read from local prefs; if none was saved, the empty default is sent
		// as it is.
		String phoneNumber = helper.getString("local_shared_file",
				"userPhone", "");
		params.addBodyParameter("phone", phoneNumber);
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		HttpUtil.send(params,
				new HttpUtil.HttpCallback() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onLoading(long total, long current,
												   boolean isUploading) {
					}

					@Override
					public void onSuccess(JSONObject result) {
						handleCheckResponse(result);
					}

					@Override
					public void onError(HttpException e) {
						DialogHelper.dismissProcessDialog();
					}
				});
	}

	// 处理电商任务的运行结果
	protected void handleCheckResponse(JSONObject result) {
		// The progress dialog is dismissed before parsing, so it closes even when "code" or "msg"
		// is missing. In that case getString throws, the exception is only printed, and no result
		// dialog appears.
		DialogHelper.dismissProcessDialog();
		try {
			showResultDialog(result.getString("code"), result.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 显示运行结果的对话框
	private void showResultDialog(final String code, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.ErrorInfoThemeDialog));
		// The dialog cannot be cancelled, so OK is the only way out, and OK both records the
		// result and closes the screen.
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SharedPrefsHelper sp = new SharedPrefsHelper();
				// Any code other than "0" still closes the screen but leaves the stored
				// "businessicon" flag unchanged.
				if (code.equals("0")) {// 0说明认证数据上传成功
					sp.putString("businessicon", "businessicon", "true");
				}
				finish();// 关闭当前页面
			}
		});
		builder.show();
	}

	// 显示审核中对话框
	private void showReviewedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.ErrorInfoThemeDialog));
		builder.setCancelable(false);
		builder.setMessage("为了保证信息的完整性，可能需要几分钟的时间，您可以进行其他项验证，稍后再来查询认证结果~");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is reset before finishing, so the notice is not shown again the next
				// time this screen resumes.
				BusinessVerifyActivity.finishedByUser = false;// 重置父页面中标识符
				dialog.dismiss();
				finish();// 关闭当前页面
			}
		});
		builder.show();
	}

}
