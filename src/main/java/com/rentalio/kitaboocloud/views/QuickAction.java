package com.rentalio.kitaboocloud.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Popup shown next to a view, with an arrow pointing at it: the content layout sits between an
 * upper arrow (popup below the view) and a lower arrow (popup above the view). Used for the
 * add-category box of the shelf and for the answer boxes of the reader's links.
 */
public class QuickAction {

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final Dialog mDialog;
	private final LinearLayout mRoot;
	private final ImageView mArrowUp;
	private final ImageView mArrowDown;
	private final FrameLayout mContainer;
	private View mContentView;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mRoot = new LinearLayout(context);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mArrowUp = new ImageView(context);
		mArrowDown = new ImageView(context);
		mContainer = new FrameLayout(context);
		mRoot.addView(mArrowUp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mRoot.addView(mContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mRoot.addView(mArrowDown, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.setContentView(mRoot);

		Window window = mDialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	/** Sets the content of the popup. */
	public void setAlertLayout(int layoutId) {
		mContainer.removeAllViews();
		mContentView = LayoutInflater.from(mContext).inflate(layoutId, mContainer, false);
		mContainer.addView(mContentView);
	}

	/** Sets a content that holds an edit field: the popup moves up with the soft keyboard. */
	public void setAlertLayoutBottom(int layoutId) {
		setAlertLayout(layoutId);
		Window window = mDialog.getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public ImageView getArrowUp() {
		return mArrowUp;
	}

	public ImageView getArrowDown() {
		return mArrowDown;
	}

	public View findViewById(int id) {
		return mRoot.findViewById(id);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/** Shows the popup below the anchor, or above it when there is no room below. */
	public void show(View anchor) {
		showAt(anchor, false);
	}

	/** Shows the popup below the anchor whatever the room. */
	public void showonBottom(View anchor) {
		showAt(anchor, true);
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void showAt(View anchor, boolean forceBelow) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		mArrowUp.setVisibility(View.VISIBLE);
		mArrowDown.setVisibility(View.VISIBLE);
		mRoot.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
		int popupWidth = mRoot.getMeasuredWidth();
		int contentHeight = mContainer.getMeasuredHeight();

		boolean below = forceBelow || screenHeight - anchorRect.bottom >= contentHeight + mArrowUp.getMeasuredHeight()
				|| anchorRect.top < contentHeight + mArrowDown.getMeasuredHeight();
		mArrowUp.setVisibility(below ? View.VISIBLE : View.GONE);
		mArrowDown.setVisibility(below ? View.GONE : View.VISIBLE);

		// The popup is centred on the anchor as far as the screen allows; the arrow points at it.
		int x = Math.max(0, Math.min(anchorRect.centerX() - popupWidth / 2, screenWidth - popupWidth));
		ImageView arrow = below ? mArrowUp : mArrowDown;
		LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		arrowParams.leftMargin = Math.max(0, anchorRect.centerX() - x - arrow.getMeasuredWidth() / 2);
		arrow.setLayoutParams(arrowParams);

		int y = below ? anchorRect.bottom
				: anchorRect.top - contentHeight - mArrowDown.getMeasuredHeight();

		Window window = mDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = x;
			params.y = Math.max(0, y);
			window.setAttributes(params);
		}
		mDialog.show();
	}
}
