package com.hlp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for the picture viewer, which places, drags and zooms the picture by setting the
 * image matrix itself; the scale type is therefore MATRIX.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
		// The scale type is set after super in both constructors, so a scaleType given in XML is
		// replaced by MATRIX.
		setScaleType(ScaleType.MATRIX);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}
}
