/*
 * Common base for the app's screens. It records the display size in pixels, registers each
 * instance with ActivityController on create and removes it on destroy, and offers shortcuts to
 * start activities by class (optionally with one Serializable extra) or finish with a result.
 * Subclasses call transparentBar after setContentView to make the status bar transparent through
 * ImmersionBar. onDestroy releases the bar only if one was created.
 */
package com.selrabex.colorpaper.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;

import java.io.Serializable;

public class BaseActivity extends AppCompatActivity {

    protected ImmersionBar mImmersionBar;
    protected int mWidth;
    protected int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These sizes come from the default display. Subclasses use them for layout choices; for
        // example, ExitTrialActivity hides a spacer when mHeight is below 1440.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;

        ActivityController.addActivity(this);
    }

    protected void transparentBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.transparentStatusBar().init();
    }

    public ImmersionBar getImmersionBar() {
        return mImmersionBar;
    }

    /**
     * getImmersionBar returns null until transparentBar has run, so call that first. On devices
     * without dark status-bar font support, this method changes nothing.
     */
    public void initImmersionBar(View view) {
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            getImmersionBar().statusBarDarkFont(true, 0.2f).statusBarView(view).init();
        }
    }

    protected void showToast(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        super.startActivity(intent);
    }

    /**
     * The extra is stored under the given name, and the started screen reads it back with that
     * same key.
     */
    protected void startActivity(Class<?> cls, String name, Serializable info) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, info);
        super.startActivity(intent);
    }

    protected void startActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        super.startActivityForResult(intent, requestCode);
    }

    protected void startActivityForResult(Class<?> cls, String name, Serializable info, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, info);
        super.startActivityForResult(intent, requestCode);
    }

    protected void onBackAction() {
        this.finish();
    }

    protected void onBackAction(int resultCode) {
        this.setResult(resultCode);
        this.finish();
    }

    protected void onBackAction(int resultCode, Intent intent) {
        this.setResult(resultCode, intent);
        this.finish();
    }

    protected View inflate(int layoutRes) {
        // With a null root, the inflated view has no parent, so layout parameters from its XML
        // root are not applied until it is added somewhere.
        return LayoutInflater.from(this).inflate(layoutRes, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityController.removeActivity(this);
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }
}
