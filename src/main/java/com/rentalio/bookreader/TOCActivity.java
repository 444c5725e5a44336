package com.rentalio.bookreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.rentalio.bookreader.views.toc.TOCMobileView;

/**
 * The phone contents screen; choosing an entry opens its page in the reader and closes this.
 */
public class TOCActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new TOCMobileView(this));
    }
}
