/*
 * Draws a translucent overlay that marks each control listed under key 0 of the "coll" extra. For
 * each entry it adds an icon view at the control's size and place, with a white ring when asked,
 * and a text view below the icon that opens to its right or ends at its left. Texts are stacked in
 * list order, so each starts no higher than the bottom of the one before. A tap on the root view
 * finishes the activity.
 */
package com.rentalio.bookreader;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentalio.kitaboo.iconify.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Help over the screen that started it: each control of "coll" (key 0) is marked where it is, with
 * its icon and its help text beside it. A tap anywhere closes it.
 */
public class KitabooHelpScreenActivity extends Activity implements View.OnClickListener {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(this);
        // Alpha 0xcc (204 of 255, about 80%) lets the screen underneath show through.
        root.setBackgroundColor(0xcc000000);
        root.setOnClickListener(this);
        setContentView(root);

        HashMap<Integer, ArrayList<HelpVo>> coll = null;
        if (getIntent().getExtras() != null)
            coll = (HashMap<Integer, ArrayList<HelpVo>>) getIntent().getExtras().getSerializable("coll");
        // With no extras, or no list under key 0, the overlay stays empty but a tap still closes
        // it.
        if (coll == null || coll.get(0) == null)
            return;

        Typeface iconFace = Typefaces.get(this, getString(R.string.kitaboo_font_file_name));
        int statusBar = 0;
        // The platform's status bar height, or 0 when the resource is not found. Screen Y values
        // count from the top of the display, while this root view starts below the status bar.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0)
            statusBar = getResources().getDimensionPixelSize(resId);

        int nextTextTop = 0;
        for (HelpVo vo : coll.get(0)) {
            TextView icon = new TextView(this);
            icon.setTypeface(iconFace);
            icon.setText(vo.getIconText());
            icon.setTextColor(Color.WHITE);
            icon.setGravity(Gravity.CENTER);
            if (vo.isIconCircled()) {
                GradientDrawable ring = new GradientDrawable();
                ring.setShape(GradientDrawable.OVAL);
                ring.setStroke(3, Color.WHITE);
                icon.setBackground(ring);
            }
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(vo.getWidth(), vo.getHeight());
            iconParams.leftMargin = vo.getScreenX();
            iconParams.topMargin = vo.getScreenY() - statusBar;
            root.addView(icon, iconParams);

            TextView text = new TextView(this);
            text.setText(vo.getTextResId());
            text.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Just under the icon, but never above the previous text's bottom, so texts never
            // overlap. Example: icon top 100 and height 48 give 148; if the previous text ended at
            // 170, this one starts at 170.
            textParams.topMargin = Math.max(iconParams.topMargin + vo.getHeight(), nextTextTop);
            // The text is anchored to the end so its right edge meets the icon's left edge.
            // Example: width 1080 and screenX 900 (past 540) give rightMargin 180.
            if (vo.isTextOnLeft() || vo.getScreenX() > getResources().getDisplayMetrics().widthPixels / 2) {
                textParams.gravity = Gravity.END | Gravity.TOP;
                textParams.rightMargin = getResources().getDisplayMetrics().widthPixels - vo.getScreenX();
            } else {
                textParams.leftMargin = vo.getScreenX();
            }
            // The text is measured before layout, with the width left after the margins as a
            // limit; a height spec of 0 means unspecified. This gives the height it will wrap to.
            text.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels
                    - textParams.leftMargin - textParams.rightMargin, View.MeasureSpec.AT_MOST), 0);
            // This text's bottom is the lowest top allowed for the next entry's text.
            nextTextTop = textParams.topMargin + text.getMeasuredHeight();
            root.addView(text, textParams);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
