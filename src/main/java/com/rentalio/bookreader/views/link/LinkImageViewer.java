/*
 * Inflates the image dialog's layout in the constructor and fills it at once: the picture from
 * decodeScaled, a caption or a not-found message, and a close button that dismisses the given
 * dialog. decodeScaled is package-visible for the image stack adapter and reads the file twice,
 * first for its size, then for the subsampled pixels.
 */
package com.rentalio.bookreader.views.link;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.bookreader.R;

/**
 * Content of the image link dialog: the picture scaled to the screen, its caption and a close
 * button that dismisses the dialog.
 */
public class LinkImageViewer implements View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;
    private View mView;

    public LinkImageViewer(Context context, String path, int layout, Dialog dialog, String caption) {
        mContext = context;
        mDialog = dialog;
        mView = LayoutInflater.from(context).inflate(layout, null);

        ImageView image = (ImageView) mView.findViewById(R.id.linkImage);
        TextView captionView = (TextView) mView.findViewById(R.id.linkImageCaption);
        Button close = (Button) mView.findViewById(R.id.linkImageClose);

        Bitmap bitmap = decodeScaled(context, path);
        if (bitmap != null)
            image.setImageBitmap(bitmap);
        // If the picture can't be decoded, the caption area shows the not-found message instead;
        // an empty caption is hidden.
        if (bitmap == null)
            captionView.setText(R.string.alert_tor_no_resources_found);
        else if (TextUtils.isEmpty(caption))
            captionView.setVisibility(View.GONE);
        else
            captionView.setText(caption);
        // Set even when the caption is empty or null.
        image.setContentDescription(caption);
        close.setOnClickListener(this);
    }

    /** Decodes the image no larger than needed for the screen. */
    static Bitmap decodeScaled(Context context, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode allocates no pixels; on a decode error outWidth is -1, so the loop
        // below doesn't run and the second decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The longer screen side is used for both image sides, so the result fits in either
        // orientation.
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // Doubles the sample while halving again would still leave a side at least the screen's
        // long side. With a 1920 px long side and a 4000 by 3000 image, 2000 is at least 1920, so
        // the sample becomes 2; 1000 and 750 are not, so it stops and the decode is 2000 by 1500.
        while (maxSide > 0 && (bounds.outWidth / (sample * 2) >= maxSide || bounds.outHeight / (sample * 2) >= maxSide)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public View getView() {
        return mView;
    }

    @Override
    public void onClick(View v) {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
}
