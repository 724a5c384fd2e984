/*
 * Shows an animated dialog that offers to watch an ad; every way out of it (the close icon, the
 * watch button or the back key) starts LookRewardActivity and finishes this screen.
 */
package com.selrabex.colorpaper.screen;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.R;

public class WatchAdActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_watch_ad);

        transparentBar();
        registerComponent();
    }

    @Override
    public void onBackPressed() {
        onWatchAction();
    }

    private void registerComponent() {
        View layoutView =  findViewById(R.id.layout_watch_dialog);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.layout_scale_logo_show);
        layoutView.setAnimation(animation);

        ImageView imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWatchAction();
            }
        });

        TextView tvWatch = findViewById(R.id.tv_watch);
        tvWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWatchAction();
            }
        });
    }

    private void onWatchAction() {
        startActivity(LookRewardActivity.class);
        // Finishing removes this dialog from the back stack, so returning from the reward screen
        // does not show it again.
        finish();
    }
}
