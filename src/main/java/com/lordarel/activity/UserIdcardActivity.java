/*
 * Collects the user's ID details and posts them to the server: name, ID number, and a region plus
 * a detail line for both the registered and the current address. Regions are picked in
 * AdressActivity and come back through onActivityResult, while the other fields are typed in. On
 * start, values saved earlier are loaded from local prefs. After an upload that returns code "0",
 * the result dialog's button writes the "iconid" flag and the entered values back to the same
 * prefs and closes the screen, so the next visit is prefilled and UserInfoTestActivity shows the
 * step as done.
 */
package com.lordarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.address.activity.AdressActivity;
import com.lordarel.base.SwipeBackActivity;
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

public class UserIdcardActivity extends SwipeBackActivity {
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView titleText;// 标题
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;// 标题左侧返回控件
	@ViewInject(R.id.iv_user_idcard_text_icon)
	private ImageView idcardIcon;// 我的 选项控件
	@ViewInject(R.id.et_user_real_name)
	private EditText nameEdit;// 姓名
	@ViewInject(R.id.et_user_idcard_number)
	private EditText idNumberEdit;// 身份证号码
	@ViewInject(R.id.et_user_address_hz)
	private EditText registAddressDetailEdit;// 户籍详细地址
	@ViewInject(R.id.et_user_address_cz)
	private EditText liveAddressDetailEdit;// 常住详细地址

	@ViewInject(R.id.bt_user_ensure_button)
	private Button ensureButton;// 确认信息
	@ViewInject(R.id.rl_user_address_hz)
	private RelativeLayout registAddressLayout;// 户籍地址选择区域
	@ViewInject(R.id.rl_user_address_cz)
	private RelativeLayout liveAddressLayout;// 常住地址选择区域
	private String nameValue;// 姓名
	private String idNumberValue;// 身份证号码
	private String registAddressValue;// 户籍地址 - 省市区
	private String registAddressDetailValue;// 户籍地址 - 详细地址
	private String liveAddressValue;// 常住地址 - 省市区
	private String liveAddressDetailValue;// 常住地址 - 详细地址
	@ViewInject(R.id.tv_user_address_hz)
	private TextView registAddressText;// 户籍省市区
	@ViewInject(R.id.tv_user_address_cz)
	private TextView liveAddressText;// 常住地址省市区

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_idcard_activity);
		// Injection has to follow setContentView and come before the setup calls below, which all
		// use the injected widgets.
		x.view().inject(this);
		setupTitle();// 初始化标题控件
		initPlaceholder();// 初始化填充项
		addClick();// 添加点击事件处理
		// This only fills widgets and leaves the *Value fields null; those are set later by
		// validateInput.
		loadSavedInfo();// 加载缓存中的信息
	}

	//加载缓存中的信息
	private void loadSavedInfo() {
		SharedPrefsHelper sp = new SharedPrefsHelper();
		String name = sp.getString("username", "username", "");
		String usernum = sp.getString("usernum", "usernum", "");
		String registAddress = sp.getString("address1", "address1", "");
		String registAddressDetail = sp.getString("address2", "address2", "");
		String liveAddress = sp.getString("address3", "address3", "");
		String liveAddressDetail = sp.getString("address4", "address4", "");
		// Each stored value is shown unless it equals its own key name. An unsaved entry returns
		// the empty default, which just sets empty text; for example, with no saved name, nameEdit
		// is set to "".
		if (!name.equals("username")) {
			nameEdit.setText(name);
		}
		if (!usernum.equals("usernum")) {
			idNumberEdit.setText(usernum);
		}

		// The region labels also require a non-empty value, because an empty label falls back to
		// the hint instead.
		if (!registAddress.equals("address1") && !registAddress.isEmpty()) {
			registAddressText.setText(registAddress);
		} else {
			// With no stored region, the label stays empty and shows "省市区" as its hint.
			registAddressText.setHint("省市区");
		}
		if (!registAddressDetail.equals("address2")) {
			registAddressDetailEdit.setText(registAddressDetail);
		}
		if (!liveAddress.equals("address3") && !liveAddress.isEmpty()) {
			liveAddressText.setText(liveAddress);
		} else {
			liveAddressText.setHint("省市区");
		}
		if (!liveAddressDetail.equals("address4")) {
			liveAddressDetailEdit.setText(liveAddressDetail);
		}
	}

	private void addClick() {
		leftOptionText.setOnClickListener(clickListener);
		idcardIcon.setOnClickListener(clickListener);
		registAddressLayout.setOnClickListener(clickListener);
		liveAddressLayout.setOnClickListener(clickListener);

		ensureButton.setOnClickListener(clickListener);
	}

	// 初始化填充项
	private void initPlaceholder() {
	}

	// 初始化标题控件
	private void setupTitle() {
		titleText.setText("身份证验证");
		idcardIcon.setVisibility(View.VISIBLE);
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ClickUtil.isFastClick()) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.tv_home_page_left_option:
					finish();
					break;
				case R.id.rl_user_address_hz:// 户籍地址
					intent.setClass(UserIdcardActivity.this,
							AdressActivity.class);
					// Request code 0 marks the registered-address pick and 2 the current-address
					// pick; onActivityResult uses it to decide which label receives the result.
					startActivityForResult(intent, 0);
					break;
				case R.id.rl_user_address_cz:// 常住地址
					intent.setClass(UserIdcardActivity.this,
							AdressActivity.class);
					startActivityForResult(intent, 2);
					break;
				case R.id.iv_user_idcard_text_icon:
					intent.setClass(UserIdcardActivity.this,
							MyUserActivity.class);
					startActivity(intent);
					break;
				case R.id.bt_user_ensure_button:// 提交信息
					// The request is sent only when every field passes. validateInput also fills
					// the *Value fields that the success callback checks later.
					if (validateInput()) {
						submitIdcard();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 counts as a picked address; any other result leaves the label as it
		// was.
		if (requestCode == 0 && resultCode == 1) {
			registAddressValue = data.getStringExtra("address");
			registAddressText.setText(registAddressValue);

		}
		if (requestCode == 2 && resultCode == 1) {
			liveAddressValue = data.getStringExtra("address");
			liveAddressText.setText(liveAddressValue);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 验证输入内容
	protected boolean validateInput() {
		boolean isSubmit = false;
		nameValue = nameEdit.getText().toString().trim();
		idNumberValue = idNumberEdit.getText().toString().trim();
		registAddressDetailValue = registAddressDetailEdit.getText().toString()
				.trim();
		liveAddressDetailValue = liveAddressDetailEdit.getText().toString()
				.trim();
		registAddressValue = registAddressText.getText().toString().trim();
		liveAddressValue = liveAddressText.getText().toString().trim();
		// The fields are checked in this fixed order and only the first empty one is reported. For
		// example, with the name filled and the ID number blank, only the ID number message
		// appears. Region labels are read from their text, so a label showing only its hint counts
		// as empty.
		if (nameValue.isEmpty()) {
			DialogHelper.showOneButtonDialog("姓名不能为空", null);
		} else if (idNumberValue.isEmpty()) {
			DialogHelper.showOneButtonDialog("身份证号码不能为空", null);
		} else if (registAddressDetailValue.isEmpty()) {
			DialogHelper.showOneButtonDialog("户籍详细地址不能为空", null);
		} else if (liveAddressDetailValue.isEmpty()) {
			DialogHelper.showOneButtonDialog("常住详细地址不能为空", null);
		} else if (registAddressValue.isEmpty()) {
			DialogHelper.showOneButtonDialog("户籍地址不能为空", null);
		} else if (liveAddressValue.isEmpty()) {
			DialogHelper.showOneButtonDialog("常住地址不能为空", null);
		} else {
			isSubmit = true;
		}
		return isSubmit;
	}

	// 提交身份证验证信息
	protected void submitIdcard() {
		// The values are read from the widgets again rather than from the *Value fields, so they
		// match what validateInput just checked unless the text changed in between.
		RequestParams params = new RequestParams(AppConfig.fallbackBaseUrl
				+ "/app/tianxing/txSave");
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		params.addBodyParameter("name", nameEdit.getText().toString().trim());
		params.addBodyParameter("idCard", idNumberEdit.getText().toString()
				.trim());
		params.addBodyParameter("registrationAddress", registAddressText
				.getText().toString().trim());
		params.addBodyParameter("detaileRegistAddress",
				registAddressDetailEdit.getText().toString().trim());
		params.addBodyParameter("address", liveAddressText.getText().toString()
				.trim());
		params.addBodyParameter("detaileAddress", liveAddressDetailEdit
				.getText().toString().trim());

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

	// 处理上传的身份证验证结果
	private void handleSubmitResult(JSONObject result) {
		// optString returns "" when "code" is missing, so a response without a code takes the
		// failure branch.
		if (result.optString("code").equals("0")) {//上传成功
			DialogHelper.showOneButtonDialog(result
					.optString("msg"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPrefsHelper sp = new SharedPrefsHelper();
					// UserInfoTestActivity checks this flag to show the ID step as done and to
					// allow the loan request.
					sp.putString("iconid", "iconid", "true");// 修改全局标识
                    //将用户输入的信息缓存至本地
					if (!nameValue.isEmpty()) {
						sp.putString("username", "username", nameEdit.getText()
								.toString().trim());// 姓名
					}
					if (!idNumberValue.isEmpty()) {
						sp.putString("usernum", "usernum", idNumberEdit.getText()
								.toString().trim());// 身份证号码
					}
					if (!registAddressValue.isEmpty()) {
						sp.putString("address1", "address1", registAddressText
								.getText().toString().trim());// 户籍地址
					}
					if (!registAddressDetailValue.isEmpty()) {
						sp.putString("address2", "address2", registAddressDetailEdit
								.getText().toString().trim());// 户籍详细地址
					}
					if (!liveAddressValue.isEmpty()) {
						sp.putString("address3", "address3", liveAddressText.getText()
								.toString().trim());// 常住地址
					}
					if (!liveAddressDetailValue.isEmpty()) {
						sp.putString("address4", "address4", liveAddressDetailEdit
								.getText().toString().trim());// 常住详细地址
					}
					finish();// 关闭当前页面
				}
			});
		} else {
			// On failure the button does nothing extra, so the form stays open with its input for
			// another try.
			DialogHelper.showOneButtonDialog(result.optString("msg"), new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

}
