/*
 * Dialog-style screen about the Google Play subscription. With the "setting" extra true, it shows
 * the account-hold message and a button to the Play Store subscription page; otherwise it shows
 * the resolved message. After the store page returns, it waits 500 ms and queries purchases again.
 * If a purchase is found and the stored state was ACCOUNT_HOLD, it saves SUCCESS and switches to
 * the resolved view. It uses the billing object created earlier through sharedInstance.
 */
package com.selrabex.colorpaper.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selrabex.colorpaper.billing.GoogleBillingObject;
import com.selrabex.colorpaper.billing.GoogleConst;
import com.selrabex.colorpaper.client.BaseActivity;
import com.selrabex.colorpaper.client.LazyApplication;
import com.selrabex.colorpaper.client.R;

public class CPGoogleDialogActivity extends BaseActivity {

    private TextView tvSetting;
    private TextView tvContent;

    private boolean setting = false ;
    private GoogleBillingObject googleObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_dialog_google);
        setting = getIntent().getBooleanExtra("setting", false);
        googleObject = GoogleBillingObject.sharedInstance();
        transparentBar();
        registerComponent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void registerComponent() {
        View layoutBar = findViewById(R.id.layout_dialog);
        Animation showTip = AnimationUtils.loadAnimation(this, R.anim.top_in);
        layoutBar.setAnimation(showTip);

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPGoogleDialogActivity.this.onBackPressed();
            }
        });

        tvSetting = findViewById(R.id.tv_setting);
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPGoogleDialogActivity.this.onSettingAction();
            }
        });
        tvContent = findViewById(R.id.tv_content);

        updateModel(setting);
    }

    private void updateModel(boolean showSetting) {
        if (showSetting) {
            tvSetting.setVisibility(View.VISIBLE);
            tvContent.setText(R.string.google_reminding_content);
        } else {
            tvContent.setText(R.string.google_reminding_resolved);
            tvSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onSettingAction() {
        String app = getApplication().getPackageName();
        // The placeholders are filled next: a product id "p" and package "a.b" give
        // ...subscriptions?sku=p&package=a.b.
        String httpUrl = "https://play.google.com/store/account/subscriptions?sku=" + "####" + "&package="+ "@@@@";
        String url = httpUrl.replace("####", GoogleConst.productId).replace("@@@@", app);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Request code 100 is used only to get the onActivityResult callback; the code is never
        // checked.
        startActivityForResult(intent, 100);
    }

    private void checkSubscribeState() {
        LazyApplication application = (LazyApplication) getApplication();
        String state = application.getSubscribeState();
        boolean resultBack = googleObject.executeQueryPurchases(GoogleConst.productId );
        if (resultBack) {
            // Only ACCOUNT_HOLD is moved to SUCCESS. Any other state, or a query that finds
            // nothing, leaves the screen and the stored state unchanged.
            if (state.equalsIgnoreCase("ACCOUNT_HOLD")) {
                application.saveSubscribeState("SUCCESS");
                updateModel(false);
            }
        }
        System.out.println("checkSubscribeState reult ==" + resultBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSubscribeState();
            }
        }, 500);
    }
}
