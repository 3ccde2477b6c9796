package com.meltaro.modernwindowgallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.meltaro.modernwindowgallery.classes.gestureimageview.GestureImageView;

public class FullscreenImageDialog extends DialogFragment {

	ImageView imgClose, imgPreview;
	LinearLayout lytImageCntr;
	View rootView;
	Bitmap bitmap;
	int iCurrImgResId;

	public FullscreenImageDialog() {

	}

	public FullscreenImageDialog(int iResId) {
		this.iCurrImgResId = iResId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fullscreen, container, false);
		// A dialog recreated after a rotation comes from the no-argument constructor.
		if (savedInstanceState != null) {
			iCurrImgResId = savedInstanceState.getInt("iCurrImgResId");
		}
		// Remove the title bar
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Set transparent background
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Initialize layouts
		initLayouts();
		// Return the view
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("iCurrImgResId", iCurrImgResId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		super.onStart();
	}

	private void initLayouts() {
		// Initialize All Controls
		lytImageCntr = (LinearLayout) rootView.findViewById(R.id.lytImageCntr);
		imgClose = (ImageView) rootView.findViewById(R.id.imgClose);

		imgClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss dialog
				dismiss();
			}
		});

		// Initialize image view for first time
		setupImageView();
	}

	private void setupImageView() {
		// Load the image from resource
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		o.inDither = false;
		o.inPurgeable = true;
		Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(), iCurrImgResId, o);
		// Initialize layout params
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Create a gesture image view
		GestureImageView imgGestureGallery = new GestureImageView(getActivity());
		// Set the image view properties
		imgGestureGallery.setScaleType(ScaleType.FIT_XY);
		imgGestureGallery.setLayoutParams(params);
		// Set the image bitmap
		imgGestureGallery.setImageBitmap(bmp);
		// Remove all views of dialog
		lytImageCntr.removeAllViews();
		// add gesture image view into layout
		lytImageCntr.addView(imgGestureGallery, params);
	}
}
