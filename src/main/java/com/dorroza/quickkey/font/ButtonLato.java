/*
 * A Button whose three constructors each end by calling init, so the regular Lato typeface from
 * the app's assets replaces the default whether the view is built in code or inflated from XML.
 */
package com.dorroza.quickkey.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonLato extends Button {
	public ButtonLato(Context context) {
		super(context);
		init();
	}

	public ButtonLato(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ButtonLato(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf"));
	}

}
