/*
 * Input filter that rejects an edit, by returning an empty replacement, when the field's current
 * text (dest) does not fit a pattern built from total and decimal digit counts. Returning null
 * keeps the edit.
 */
package com.dorroza.quickkey.utils;

import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalDigitsInputFilter extends DigitsKeyListener {
	
	/**
	 * Constructor make the pattern string
	 */
	public DecimalDigitsInputFilter(int totalDigits, int decimalDigits){
		
		// Example: totalDigits 5 and decimalDigits 3 give "[0-9]{0,4}+((\.[0-9]{0,2})?)||(\.)?".
		mPattern = Pattern.compile("[0-9]{0,"+(totalDigits-1)+"}+((\\.[0-9]{0,"+(decimalDigits-1)+"})?)||(\\.)?");
	}
	
    private Pattern mPattern;	

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
        Matcher matcher = mPattern.matcher(dest);
        if (!matcher.matches())
            return "";
        return null;
	}

	
}
