/*
 * Acts as the hub of the verification steps. Four areas open the ID, e-commerce, carrier and bank
 * card screens, and each step whose saved flag is "true" gets a check icon. The flags are read
 * again on every onResume, so a step finished in a child screen shows as done on return. The
 * borrow button posts the user id only when the ID, carrier and bank flags are all "true"; the
 * e-commerce flag is displayed but not required.
 */
package com.lordarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.address.activity.BaseActivity;
import com.lordarel.config.AppConfig;
import com.lordarel.util.ClickUtil;
import com.lordarel.util.DialogHelper;
import com.lordarel.util.HttpUtil;
import com.lordarel.util.SharedPrefsHelper;
import com.lordarel.net.UserSession;

import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserInfoTestActivity extends BaseActivity {
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView titleText;// 标题
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;// 标题左侧返回控件
	@ViewInject(R.id.iv_user_idcard_text_icon)
	private ImageView idcardIcon;// 我的 选项控件
	@ViewInject(R.id.rl_user_idcard_test_icon)
	private RelativeLayout idcardLayout;// 身份验证选项区域
	@ViewInject(R.id.rl_user_business_test_icon)
	private RelativeLayout businessLayout;// 电商验证选项区域
	@ViewInject(R.id.rl_user_operators_test_icon)
	private RelativeLayout operatorsLayout;// 运营商验证区域
	@ViewInject(R.id.rl_user_bank_test_icon)
	private RelativeLayout bankLayout;// 银行卡验证区域
	@ViewInject(R.id.bt_user_borrow_button)
	private Button borrowButton;// 申请借款按钮
	@ViewInject(R.id.iv_user_idcard_check)
	private ImageView idcardCheckIcon;// 身份验证完成标识符
	@ViewInject(R.id.iv_user_business_test_icon)
	private ImageView businessCheckIcon;// 电商验证完成标识符
	@ViewInject(R.id.iv_user_operators_test_icon)
	private ImageView operatorsCheckIcon;// 运营商验证标识符
	@ViewInject(R.id.iv_user_bank_test_icon)
	private ImageView bankCheckIcon;// 银行卡验证标识符
	/**
	 * These four fields hold the raw flag strings. They are set only in loadVerifyStatus, which
	 * onResume runs before any tap can reach validateInput.
	 */
	private String idcardVerified;// 身份证验证结果
	private String operatorVerified;// 运营商验证结果
	private String businessVerified;// 电商验证结果
	private String bankVerified;// 银行卡验证结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_idcard_text_activity);
		x.view().inject(this);
		setupTitle();// 初始化标题控件
		setupPlaceholder();// 初始化填充项
		addClick();// 添加点击事件处理
	}

	// 加载验证状态标识符
	private void loadVerifyStatus() {
		// 验证结果的标识符通过SharedPreferences进行存取，默认值为""空
		SharedPrefsHelper sp = new SharedPrefsHelper();
		idcardVerified = sp.getString("iconid", "iconid", "");
		operatorVerified = sp.getString("iconoperator", "iconoperator", "");
		businessVerified = sp.getString("businessicon", "businessicon", "");
		bankVerified = sp.getString("bankicon", "bankicon", "");

		// Only the exact string "true" sets the check image. Any other value, including the ""
		// default, leaves the icon's background as the layout set it.
		if (idcardVerified.equals("true")) {
			idcardCheckIcon.setBackgroundResource(R.drawable.user_idcard_check);
		}
		if (operatorVerified.equals("true")) {
			operatorsCheckIcon
					.setBackgroundResource(R.drawable.user_idcard_check);
		}
		if (businessVerified.equals("true")) {
			businessCheckIcon
					.setBackgroundResource(R.drawable.user_idcard_check);
		}
		if (bankVerified.equals("true")) {
			bankCheckIcon.setBackgroundResource(R.drawable.user_idcard_check);
		}
	}

	private void addClick() {
		leftOptionText.setOnClickListener(clickListener);
		idcardIcon.setOnClickListener(clickListener);
		idcardLayout.setOnClickListener(clickListener);
		businessLayout.setOnClickListener(clickListener);
		operatorsLayout.setOnClickListener(clickListener);
		bankLayout.setOnClickListener(clickListener);

		borrowButton.setOnClickListener(clickListener);
	}

	private void setupPlaceholder() {
	}

	private void setupTitle() {
		titleText.setText("身份验证");
	}

	// 监听点击事件
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ClickUtil.isFastClick()) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.tv_home_page_left_option:
					finish();
					break;
				case R.id.iv_user_idcard_text_icon:
					intent.setClass(UserInfoTestActivity.this,
							MyUserActivity.class);
					startActivity(intent);
					break;
				case R.id.rl_user_idcard_test_icon:
					intent.setClass(UserInfoTestActivity.this,
							UserIdcardActivity.class);
					startActivity(intent);
					break;
				case R.id.rl_user_business_test_icon:
					intent.setClass(UserInfoTestActivity.this,
							UserBusinessActivity.class);
					startActivity(intent);
					break;
				case R.id.rl_user_operators_test_icon:
					intent.setClass(UserInfoTestActivity.this,
							UserOperatorsYdActivity.class);
					startActivity(intent);
					break;
				case R.id.rl_user_bank_test_icon:
					intent.setClass(UserInfoTestActivity.this,
							UserBankActivity.class);
					startActivity(intent);
					break;
				case R.id.bt_user_borrow_button:
					if (validateInput()) {
						submitApply();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// loadVerifyStatus runs here so that flags written by a child screen while this one was
		// paused take effect on return.
		setupTitle();
		loadVerifyStatus();
	}

	// 检查必填验证项是否完成
	protected boolean validateInput() {
		boolean isSubmit = false;
		// The business flag is not part of this check. For example, ID, carrier and bank all
		// "true" with business "" still allows the submit.
		if (idcardVerified.equals("true") && operatorVerified.equals("true")
				&& bankVerified.equals("true")) {
			isSubmit = true;
		} else {
			DialogHelper.showOneButtonDialog("必填信息填写不完整", null);
		}
		return isSubmit;
	}

	// 提交申请信息
	protected void submitApply() {
		RequestParams params = new RequestParams(AppConfig.fallbackBaseUrl
				+ "/app/submitApply");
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
						handleSubmitResult(result);
					}

					@Override
					public void onError(HttpException e) {
						DialogHelper.showOneButtonDialog(getResources().getString(R.string.network_error), null);
					}
				});
	}

	private void handleSubmitResult(JSONObject result) {
		// A missing "code" reads as "" and takes the failure branch. Only code "0" lets the
		// dialog's button close this screen.
		if (result.optString("code").equals("0")) {
			DialogHelper.showOneButtonDialog(result.optString("msg"),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();// 关闭当前页面
						}
					});
		} else {
			DialogHelper.showOneButtonDialog(result.optString("msg"),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
		}
	}
}
