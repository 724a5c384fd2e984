/*
 * Builds a dialog entirely in code, with a vertical layout holding a NumberPicker above an OK
 * button. setItems and onSureListener must both be called before the user confirms, because the
 * click indexes the items list with the picker's value and passes the chosen string to the
 * listener. The dialog then dismisses itself.
 */
package com.selrabex.colorpaper.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A popup over the activity with a wheel of the items and a confirm button that hands the chosen
 * item on and closes.
 */
public class PopupThemeWheel extends Dialog {

    private NumberPicker picker;
    private ArrayList<String> items;
    private OnSureListener listener;

    public PopupThemeWheel(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        picker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling the wheel.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(picker);

        Button btnSure = new Button(context);
        btnSure.setText(android.R.string.ok);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's range is 0 to items.size() - 1, so its value indexes items
                // directly.
                listener.onResult(items.get(picker.getValue()));
                dismiss();
            }
        });
        layout.addView(btnSure);
        setContentView(layout);
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        picker.setMinValue(0);
        // The minimum is 0 and the maximum is size - 1, so three items give the range 0..2, one
        // index per displayed string. An empty list gives -1, which NumberPicker rejects.
        picker.setDisplayedValues(items.toArray(new String[0]));
        picker.setMaxValue(items.size() - 1);
    }

    public void onSureListener(OnSureListener listener) {
        this.listener = listener;
    }

    public interface OnSureListener {
        void onResult(String theme);
    }
}
