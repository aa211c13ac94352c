/*
 * Splash screen: fades the logo in over three seconds, then opens MainActivity and finishes
 * itself, so pressing back there does not return to the logo.
 */
package com.lordarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lordarel.MainActivity;
import com.lordarel.R;
import com.lordarel.base.SwipeBackActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LogoActivity extends SwipeBackActivity {

    @ViewInject(R.id.image_logo)
    ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        x.view().inject(this);
        startLogoAnimation();
    }

    /**
     * Fades the view's opacity from 0 to 1 over 3*1000 ms. setAnimation attaches it to the view so
     * it plays on the view's next draw, and the listener's onAnimationEnd performs the navigation.
     */
    private void startLogoAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(3*1000);
        logoView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(new Intent(LogoActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack once MainActivity has been
                // started.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
