package com.eldarex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one drawable over the whole page.
 */
public class ImageFragment extends Fragment {

	/**
	 * Kept in the arguments, so a fragment the pager restores still knows its image. Call before
	 * the fragment is added.
	 */
	public void setLink(int drawableId) {
		Bundle args = new Bundle();
		args.putInt("link", drawableId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		// Fills the page, cropping the edges instead of leaving bars.
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// getArguments() is null unless setLink ran first, and this line then throws.
		image.setImageResource(getArguments().getInt("link"));
		return image;
	}
}
