/*
 * Builds the content of a StackView dialog for a grouped link. buildView inflates the layout,
 * takes the title from the link's tooltip and hands an adapter the absolute image paths from
 * getImagePaths. setObjVo must be called before buildView, because both the title and the path
 * list read mObjVo. Paths resolve under the current book's folder from the shared book data, and
 * names whose files are absent are dropped, so the stack can be empty. Each page is decoded with
 * LinkImageViewer.decodeScaled whenever the stack asks for it.
 */
package com.rentalio.bookreader.views.link;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.StackView;
import android.widget.TextView;

import com.rentalio.bookreader.notifier.GlobalDataManager;
import com.rentalio.bookreader.R;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.kitaboo.constants.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Content of the dialog of a grouped image link: the group's pictures in a StackView that is
 * flipped through by swiping, with a close button that dismisses the dialog. The pictures are
 * the image links of the group, or else the ';'-separated files of the link's url.
 */
public class LinkImageStackView implements View.OnClickListener {

    private Context mContext;
    private LinkVO mObjVo;
    private Dialog mDialog;
    private View mMyStackView;

    public LinkImageStackView(Context context) {
        mContext = context;
    }

    public void setObjVo(LinkVO objVo) {
        mObjVo = objVo;
    }

    /**
     * The dialog is kept only so the close button can dismiss it.
     */
    public void buildView(int layout, Dialog dialog) {
        mDialog = dialog;
        mMyStackView = LayoutInflater.from(mContext).inflate(layout, null);
        StackView stack = (StackView) mMyStackView.findViewById(R.id.imageStack);
        TextView title = (TextView) mMyStackView.findViewById(R.id.imageStackTitle);
        Button close = (Button) mMyStackView.findViewById(R.id.imageStackClose);
        title.setText(mObjVo.getTooltip());
        stack.setAdapter(new ImageAdapter(getImagePaths()));
        close.setOnClickListener(this);
    }

    private ArrayList<String> getImagePaths() {
        // The folder comes from the current book's ID and ISBN and ends with a separator, so each
        // link url is appended as a path relative to it.
        String folder = Utils.getBookFolderPathCompat("" + GlobalDataManager.getInstance().getLocalBookData().getBookID(),
                GlobalDataManager.getInstance().getLocalBookData().getBookISBN()) + File.separator;
        ArrayList<String> names = new ArrayList<String>();
        // The group's image links come first and in order; other link types and empty urls are
        // skipped.
        for (LinkVO link : mObjVo.getMultiLink()) {
            if (link.getType() == LinkVO.LinkType.IMAGE && link.getUrl() != null && !link.getUrl().isEmpty())
                names.add(link.getUrl());
        }
        // The url is split only when the group gave no image names: "a.png; b.png;;" yields
        // "a.png" and "b.png".
        if (names.isEmpty() && mObjVo.getUrl() != null) {
            for (String name : mObjVo.getUrl().split(";")) {
                if (!name.trim().isEmpty())
                    names.add(name.trim());
            }
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            // Names without a file on disk are left out, keeping the order of the rest.
            if (new File(folder + name).exists())
                paths.add(folder + name);
        }
        return paths;
    }

    public View getMyStackView() {
        return mMyStackView;
    }

    @Override
    public void onClick(View v) {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    private class ImageAdapter extends BaseAdapter {
        private final ArrayList<String> mPaths;

        ImageAdapter(ArrayList<String> paths) {
            mPaths = paths;
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is already an ImageView.
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setBackgroundColor(0xffffffff);
            // The bitmap is decoded again on every call, with no cache; if decoding fails, null
            // clears the image.
            Bitmap bitmap = LinkImageViewer.decodeScaled(mContext, mPaths.get(position));
            image.setImageBitmap(bitmap);
            return image;
        }
    }
}
