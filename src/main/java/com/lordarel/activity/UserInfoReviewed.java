/*
 * Shows a fixed "under review" screen whose only visible action is a button that closes it. The
 * back text and the profile icon are hidden on creation, so their listener branches stay wired but
 * cannot be tapped while hidden.
 */
package com.lordarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.base.SwipeBackActivity;
import com.lordarel.util.ClickUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserInfoReviewed extends SwipeBackActivity {
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView titleText;// 标题
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;// 标题左侧返回控件
	@ViewInject(R.id.iv_user_idcard_text_icon)
	private ImageView idcardIcon;// 我的 选项控件
	@ViewInject(R.id.btn_user_bank_confirm)
	private Button confirmButton;// 完成按钮控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_reviewed_activity);
		x.view().inject(this);
		setupReviewingStatus();// 初始化审核状态
		setupPlaceholder();// 初始化填充项
		addClick();// 添加点击事件处理
	}

	private void addClick() {
		leftOptionText.setOnClickListener(clickListener);
		idcardIcon.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	private void setupPlaceholder() {
	}

	private void setupReviewingStatus() {
		titleText.setText("审核中");
		// GONE, not INVISIBLE, so the hidden controls also give up their space in the layout.
		idcardIcon.setVisibility(View.GONE);
		leftOptionText.setVisibility(View.GONE);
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
				case R.id.iv_user_idcard_text_icon:
					intent.setClass(UserInfoReviewed.this,
							MyUserActivity.class);
					startActivity(intent);
					break;
				// Finishing only closes this screen; nothing is saved or sent.
				case R.id.btn_user_bank_confirm:
					finish();
					break;
				default:
					break;
				}
			}
		}
	};
}
