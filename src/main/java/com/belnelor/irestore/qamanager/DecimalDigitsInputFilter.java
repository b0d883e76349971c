/*
 * Rejects any edit to a text field that would leave text not matching a decimal pattern, by
 * rebuilding the would-be text on each keystroke and testing it whole.
 */
package com.belnelor.irestore.qamanager;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @function use for edittext to restrict input format
 */
public class DecimalDigitsInputFilter implements InputFilter {

    Pattern mPattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // For (5, 2) this builds [0-9]{0,4} and [0-9]{0,2}, so "12345.67", "0.5", "" and "." match
        // while "01" and "1.234" do not.
        mPattern = Pattern.compile("(([1-9]{1}[0-9]{0," + (digitsBeforeZero - 1) + "})?||[0]{1})((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
    }

    @Nullable
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceResult = (dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length()));
        // Replaces the dest range dstart..dend with the typed text; e.g. dest "1.2" plus "3" at
        // the end gives "1.23", which is accepted by returning null, while returning "" rejects
        // the insertion.
        String result = sourceResult.substring(0, dstart) + source.toString() + sourceResult.substring(dstart, sourceResult.length());
        Matcher matcher = mPattern.matcher(result);
        if (matcher.matches())
            return null;
        source = "";
        return source;
    }
}
