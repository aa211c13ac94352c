/*
 * Lists the entries of the string array resource address_regions in a plain list. A tap hands the
 * chosen entry back through setResult and closes the screen, while the title's left view closes it
 * with no result set.
 */
package com.lordarel.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordarel.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 省市区选择: the picked region goes back to the caller with result code 1 in the extra "address".
 */
public class AdressActivity extends BaseActivity {
	@ViewInject(R.id.tv_home_page_ceter_option)
	private TextView titleText;// 标题
	@ViewInject(R.id.tv_home_page_left_option)
	private TextView leftOptionText;// 标题左侧返回控件
	@ViewInject(R.id.lv_address_list)
	private ListView addressList;// 省市区列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);
		x.view().inject(this);
		titleText.setText("选择地区");
		leftOptionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Final so that the click listener can index the same array the adapter shows.
		final String[] regions = getResources().getStringArray(R.array.address_regions);
		addressList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, regions));
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the array directly: tapping the third row returns
				// regions[2] under "address" with result code 1.
				setResult(1, new Intent().putExtra("address", regions[position]));
				finish();
			}
		});
	}
}
