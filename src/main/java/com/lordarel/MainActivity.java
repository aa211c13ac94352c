/*
 * Serves as the home screen: it picks a layout by screen density, binds views with xUtils
 * injection, and routes taps on two text views either to the login screen, to the user page, or to
 * a lend-apply check. The check posts the session's userId to the backend and opens one of two
 * screens based on the returned code, or shows the returned message. Login state is read from
 * BaseAplication, while the user id moves from SharedPrefsHelper into the UserSession singleton.
 * The back key is handed to a DoubleBackExitHandler.
 */
package com.lordarel;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lordarel.activity.LoginActivity;
import com.lordarel.activity.MyUserActivity;
import com.lordarel.activity.UserInfoReviewed;
import com.lordarel.activity.UserInfoTestActivity;
import com.lordarel.base.BaseActivity;
import com.lordarel.base.BaseAplication;
import com.lordarel.config.AppConfig;
import com.lordarel.net.UserSession;
import com.lordarel.util.ClickUtil;
import com.lordarel.util.DialogHelper;
import com.lordarel.util.DoubleBackExitHandler;
import com.lordarel.util.HttpUtil;
import com.lordarel.util.SharedPrefsHelper;

import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseActivity {
    int screenWidth;
    int screenHeight;
    float density;
    int densityDpi;
    @ViewInject(R.id.tv_lordarel_login)
    private TextView tvLogin;
    @ViewInject(R.id.iv_user_idcard_text_icon)
    private TextView tvIdCard;

    private DoubleBackExitHandler exitDialog;

    /**
     * Taps that ClickUtil.isFastClick() flags are ignored. The id-card view opens MyUserActivity
     * or LoginActivity depending on the login flag; the login view may instead start the
     * lend-apply request.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtil.isFastClick()) {
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.iv_user_idcard_text_icon:
                        if (BaseAplication.getInstance().isLoggedIn()) {
                            intent.setClass(MainActivity.this, MyUserActivity.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.tv_lordarel_login:
                        // "0" is UserSession's starting userId, so no id has been set yet in this
                        // process. If the stored id below is missing, the session id becomes ""
                        // instead, which is not "0", and later taps skip this branch.
                        if (UserSession.getInstance().getUserId().equals("0")) {
                            intent.setClass(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            if (BaseAplication.getInstance().isLoggedIn()) {
                                SharedPrefsHelper sp = new SharedPrefsHelper();
                                String userId = sp.getString("client_userId", "userId", "");
                                UserSession.getInstance().setUserId(userId);
                                // The id is reloaded from preferences right before the request so
                                // the posted userId matches the stored one.
                                checkLendApply();
                            } else {
                                intent.setClass(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）
        density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
        // Only 440 and 560 dpi screens get mi_activity_main; any other density, for example 480,
        // gets activity_main2.
        if(densityDpi==DisplayMetrics.DENSITY_440||densityDpi==DisplayMetrics.DENSITY_560){
            setContentView(R.layout.mi_activity_main);
        }else{
            setContentView(R.layout.activity_main2);
        }
        // 解析Activity中的注解
        x.view().inject(this);
        // setContentView and inject must run first: initLogin sets listeners on tvLogin and
        // tvIdCard, which stay null until injection fills them.
        initLogin();
        initExitDialog();
    }


    /**
     * Opens LoginActivity when the user is not logged in, but does not finish, so this screen
     * stays below it and its listeners are still set.
     */
    protected void initLogin() {
        BaseAplication.getInstance().setCurrentActivity(this);
        if (BaseAplication.getInstance().isLoggedIn()) {
            SharedPrefsHelper sp = new SharedPrefsHelper();
            String userId = sp.getString("client_userId", "userId", "");
            UserSession.getInstance().setUserId(userId);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
        tvLogin.setOnClickListener(clickListener);
        tvIdCard.setOnClickListener(clickListener);
    }

    private void initExitDialog() {
        exitDialog = new DoubleBackExitHandler(this, BaseAplication.getInstance());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The handler's return value decides whether the back press is consumed.
            return exitDialog.handleKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void checkLendApply() {
        DialogHelper.showProcessDialog();
        // fallbackBaseUrl was copied from baseUrl when AppConfig loaded, so a later change to
        // baseUrl does not affect this address. The progress dialog is closed on cancel, on error,
        // or in handleApplyResult.
        RequestParams params = new RequestParams(AppConfig.fallbackBaseUrl + "/app/lendApply");
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        HttpUtil.send(params, new HttpUtil.HttpCallback() {
            @Override
            public void onCancelled() {
                DialogHelper.dismissProcessDialog();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                handleApplyResult(jsonObject);
            }

            @Override
            public void onError(HttpException e) {
                DialogHelper.dismissProcessDialog();
            }
        });
    }

    private void handleApplyResult(JSONObject jsonObject) {
        Intent intent = new Intent();
        DialogHelper.dismissProcessDialog();
        // optString returns "" for a missing key, so a reply without a code goes to the message
        // dialog, whose button does nothing beyond closing it.
        if (jsonObject.optString("code").equals("0")) {
            intent.setClass(MainActivity.this, UserInfoTestActivity.class);
            startActivity(intent);
        } else if (jsonObject.optString("code").equals("1")) {
            intent.setClass(MainActivity.this, UserInfoReviewed.class);
            startActivity(intent);
        } else {
            DialogHelper.showOneButtonDialog(jsonObject.optString("msg"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

}
