/*
 * Static helpers that turn raw values into display text. parseInt turns text into an int and falls
 * back to 0. getFormattedDate renders a Date with a caller-given pattern in the device's default
 * locale. getValue scales a byte count into a string with up to two decimals and a KB, MB, GB or
 * TB suffix.
 */
package com.pelvivik.androidinfo;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Returns 0 for null, empty, or any text with a non-digit character, including a leading minus
 * sign, and for a number beyond the int range.
 */
public class CommonUtilities {
    public static final String FORMAT_LONG_DATE = "EEEE, MMMM d, yyyy hh:mm aaa";

    public static int parseInt(String str) {
        int inValue = 0;
        if (TextUtils.isEmpty(str)) {
            inValue = 0;
        } else {
            if (!TextUtils.isDigitsOnly(str)) {
                inValue = 0;
            } else {
                try {
                    inValue = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    inValue = 0;
                }
            }
        }
        return inValue;
    }

    public static String getFormattedDate(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        return df.format(date);
    }


    public static String getValue(double size) {
        String hrSize = null;

        double k = size / 1024.0;
        double m = ((size/1024.0)/1024.0);
        double g = (((size/1024.0) / 1024.0) / 1024.0);
        double t = ((((size/1024.0)/1024.0)/1024.0)/1024.0);

        DecimalFormat dec = new DecimalFormat("#.##");

        // Units are tested from largest to smallest with a strict greater-than, so a value of
        // exactly one unit falls to the next smaller unit: 1536 gives k=1.5 and "1.5 KB", and
        // 1073741824 gives g=1, so the result is "1024 MB". Inputs under 1024 stay in KB, so 512
        // gives "0.5 KB".
        if (t > 1 ) {
            hrSize = dec.format(t).concat(" TB");
        } else if (g > 1) {
            hrSize = dec.format(g).concat(" GB");
        } else if (m > 1) {
            hrSize = dec.format(m).concat(" MB");
        } else {
            hrSize = dec.format(k).concat(" KB");
        }

        return hrSize;
    }


}
