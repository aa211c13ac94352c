/*
 * Shows the registration agreement layout under a fixed title, and the title's left view closes
 * the screen.
 */
package com.lordarel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.base.SwipeBackActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户注册协议
 */
public class UserRegisterProtocolActivity extends SwipeBackActivity {
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView titleText;// 标题
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;// 标题左侧返回控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_protocol_activity);
		// Must follow setContentView, because the injected fields are looked up in that layout.
		x.view().inject(this);
		titleText.setText("用户注册协议");
		leftOptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
