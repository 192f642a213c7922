/*
 * Builds a plain confirmation dialog in code: a vertical LinearLayout holding the title, the
 * message and two buttons, in that order. The setters only change the text and click listeners of
 * those views. A button click does not dismiss the dialog by itself, so a listener that should
 * close it has to call dismiss.
 */
package com.m2.motusdk.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title, a message and two buttons.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public ConfirmDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        messageView = new TextView(activity);
        positiveButton = new Button(activity);
        negativeButton = new Button(activity);
        layout.addView(titleView);
        layout.addView(messageView);
        layout.addView(positiveButton);
        layout.addView(negativeButton);
        // The content is set in the constructor, so the setters work before show() is called.
        setContentView(layout);
    }

    /**
     * This writes into titleView rather than the window title that Dialog.setTitle(CharSequence)
     * sets. A String argument selects this overload because it is the more specific one.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }
}
