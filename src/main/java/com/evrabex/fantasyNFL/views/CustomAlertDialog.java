package com.evrabex.fantasyNFL.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * The app's alert dialog builder: an AlertDialog.Builder whose setters return this class, so the
 * extra setters (title colour, custom view) can sit anywhere in a chain.
 */
public class CustomAlertDialog extends AlertDialog.Builder {

    private CharSequence mTitle;
    private Integer mTitleColor;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    /**
     * The colour as "#AARRGGBB" (or "#RRGGBB"); it is applied to the title when the dialog is
     * created.
     */
    public CustomAlertDialog setTitleColor(String color) {
        mTitleColor = Color.parseColor(color);
        return this;
    }

    public CustomAlertDialog setCustomView(View view, Context context) {
        setView(view);
        return this;
    }

    @Override
    public AlertDialog create() {
        if (mTitle != null && mTitleColor != null) {
            SpannableString title = new SpannableString(mTitle);
            title.setSpan(new ForegroundColorSpan(mTitleColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setTitle(title);
        }
        return super.create();
    }

    @Override
    public CustomAlertDialog setTitle(CharSequence title) {
        mTitle = title;
        super.setTitle(title);
        return this;
    }

    @Override
    public CustomAlertDialog setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public CustomAlertDialog setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public CustomAlertDialog setIcon(int iconId) {
        super.setIcon(iconId);
        return this;
    }

    @Override
    public CustomAlertDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public CustomAlertDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public CustomAlertDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public CustomAlertDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public CustomAlertDialog setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }
}
