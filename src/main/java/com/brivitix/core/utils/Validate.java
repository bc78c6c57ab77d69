package com.brivitix.core.utils;

import android.widget.EditText;

public class Validate {

    /**
     * True when the field holds text other than blanks.
     */
    public static boolean hasText(EditText editText) {
        return validString(editText.getText().toString());
    }

    /**
     * True when the string is not null and not blank.
     */
    public static boolean validString(String str) {
        return str != null && !str.trim().equals("");
    }

}
