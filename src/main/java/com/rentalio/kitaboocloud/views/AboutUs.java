/*
 * Activity that colors its top bar and back icon from the user's settings. A boolean resource can
 * swap in another title, and the version line is filled from string resources. The back icon
 * finishes the activity.
 */
package com.rentalio.kitaboocloud.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.rentalio.kitaboo.constants.ShelfUIConstants;
import com.rentalio.kitaboo.iconify.Typefaces;
import com.rentalio.kitaboocloud.R;
import com.rentalio.kitaboocloud.controller.UserController;

/**
 * About screen opened from the profile: name and version of the app and a short text.
 */
public class AboutUs extends AppCompatActivity implements View.OnClickListener {

	private TextView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);

		// Color.parseColor throws IllegalArgumentException for a malformed string, so the settings
		// must hold valid colors such as "#RRGGBB".
		int iconColor = Color.parseColor(UserController.getInstance(this).getUserSettings().getBookShelfIconsColor());
		View topBar = findViewById(R.id.previewTopBar);
		topBar.setBackgroundColor(Color.parseColor(UserController.getInstance(this).getUserSettings()
				.getProfileHeaderBackground()));
		mBack = (TextView) findViewById(R.id.arrow_back);
		// The back arrow is a glyph of the icon font, so the typeface must be set before its text
		// shows as an arrow.
		Typeface iconFont = Typefaces.get(this, getResources().getString(R.string.kitaboo_font_file_name));
		mBack.setTypeface(iconFont);
		mBack.setText(ShelfUIConstants.SHELF_LOGIN_BACK_IC_TEXT);
		mBack.setTextColor(iconColor);
		mBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.previewTopTitle);
		title.setTextColor(iconColor);

		// When the resource is false, the title text from the layout stays.
		if (getResources().getBoolean(R.bool.about_us_txt)) {
			title.setText(R.string.about_us_world_e_books);
		}
		((TextView) findViewById(R.id.aboutUsVersion)).setText(String.format(
				getResources().getString(R.string.about_us_version),
				getResources().getString(R.string.app_version_name)));
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			finish();
		}
	}
}
