package com.evrabex.fantasyNFL.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message to the user as a toast. Used for error and success texts alike; a null message
 * (an exception without one) shows nothing.
 */
public class ErrorHelper {

    public static void showErrorToast(Context context, String message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
