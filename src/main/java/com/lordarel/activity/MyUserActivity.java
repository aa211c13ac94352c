/*
 * Shows the personal-centre screen, whose only actions are going back and logging out. onCreate
 * reads the display metrics, picks one of two layouts by exact screen dpi, injects the annotated
 * views, then sets the title and wires both clickable texts to one shared listener. Logging out
 * goes through a non-cancelable confirm dialog. Confirming it removes the stored login keys that
 * RegisterActivity and UserBankActivity write, resets the UserSession singleton and closes every
 * activity except the main one.
 */
package com.lordarel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.base.BaseAplication;
import com.lordarel.base.SwipeBackActivity;
import com.lordarel.config.AppConfig;
import com.lordarel.net.UserSession;
import com.lordarel.util.ClickUtil;
import com.lordarel.util.SharedPrefsHelper;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心
 */
public class MyUserActivity extends SwipeBackActivity {
    /** 左侧文案 */
    @ViewInject(R.id.tv_home_page_left_option)
    private TextView leftOptionText;
    
    /** 标题文案 */
    @ViewInject(R.id.tv_home_page_ceter_option)
    private TextView titleCenterText;
    
    /** 退出 */
    @ViewInject(R.id.tv_my_user_info_exit)
    private TextView exitText;
    
    /** 屏幕宽 */
    int screenWidth;
    
    /** 屏幕高 */
    int screenHeight;
    
    /** 屏幕尺寸密度 */
    float density;
    
    /** 屏幕dpi*/
    int densityDpi;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取屏幕显示尺寸
        DisplayMetrics dm = new DisplayMetrics();//实列化一个DisplayMetrics类
        // Fills dm with the default display's metrics; the four fields below are copied from it
        // once in each onCreate.
        getWindowManager().getDefaultDisplay().getMetrics(dm);//获取屏幕显示参数
        screenWidth = dm.widthPixels;//屏幕宽度像素
        screenHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        // 440 和 560 dpi 的屏幕使用单独的布局
        if (densityDpi == DisplayMetrics.DENSITY_440 || densityDpi == DisplayMetrics.DENSITY_560) {
            // Only an exact match selects this layout: a 440 or 560 dpi screen gets it, while a
            // 480 dpi screen, for example, falls through to the default layout.
            setContentView(R.layout.mi_myuser_info_activity);
        } else {
            setContentView(R.layout.myuser_info_activity);
        }
        // Must run after setContentView so the @ViewInject fields bind to views of whichever
        // layout was chosen; initTitle and addClick below dereference those fields, so they must
        // come after it.
        x.view().inject(this);
        initTitle();
        initData();
        addClick();
    }
    
    /**
     * 触发事件处理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicks that ClickUtil.isFastClick flags are dropped before the switch is reached.
            if (!ClickUtil.isFastClick()) {
                switch (v.getId()) {
                
                    case R.id.tv_my_user_info_exit://退出登录
                        showExitDialog();
                        break;
                    
                    case R.id.tv_home_page_left_option:
                        MyUserActivity.this.finish();
                        break;
                    
                    default:
                        break;
                }
            }
        }
    };
    
    private void addClick() {
        leftOptionText.setOnClickListener(clickListener);
        exitText.setOnClickListener(clickListener);
    }

    private void initData() {

    }
    
    /**
     * 初始化title
     */
    private void initTitle() {
        titleCenterText.setText("个人中心");
    }
    /**
     *     点击退出按钮弹出的对话框
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ErrorInfoThemeDialog));
        // Because the dialog is not cancelable, the back key and outside taps do not close it;
        // only 确定, which logs out, or 取消, which dismisses it, does.
        builder.setCancelable(false);
        builder.setMessage("退出会导致个人信息清空，建议不要退出！");
        
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }
    /**
     * Undoes a login. It clears the client_userId file and removes islogin, userPhone and
     * password, which RegisterActivity writes. It drops the profile and icon flags, such as
     * bankicon set by UserBankActivity. Then it marks the application logged out and resets the
     * UserSession token and user id.
     */
    private void logout() {
        SharedPrefsHelper sharedPrefsHelper = new SharedPrefsHelper();
        AppConfig.isExiting = true;
        sharedPrefsHelper.clear("client_userId");
        sharedPrefsHelper.remove("local_shared_file", "islogin");
        sharedPrefsHelper.remove("local_shared_file", "userPhone");
        sharedPrefsHelper.remove("local_shared_file", "password");
        sharedPrefsHelper.remove("username", "username");
        sharedPrefsHelper.remove("usernum", "usernum");
        sharedPrefsHelper.remove("address1", "address1");
        sharedPrefsHelper.remove("address2", "address2");
        sharedPrefsHelper.remove("address3", "address3");
        sharedPrefsHelper.remove("address4", "address4");
        sharedPrefsHelper.remove("iconid", "iconid");
        sharedPrefsHelper.remove("iconoperator", "iconoperator");
        sharedPrefsHelper.remove("iconoperatornum", "iconoperatornum");
        sharedPrefsHelper.remove("iconoperatortype", "iconoperatortype");
        sharedPrefsHelper.remove("businessicon", "businessicon");
        sharedPrefsHelper.remove("bankicon", "bankicon");
        BaseAplication.getInstance().setLoggedIn(false);
        UserSession.getInstance().setLoginToken(null);
        UserSession.getInstance().setUserId("0");
        // Closes every activity but the main one, this screen included, after all stored state
        // above has been cleared.
        BaseAplication.getInstance().finishActivitiesExceptMain();
    }
}
