/*
 * Wraps a view supplied by the caller as the dialog's content. Each setter looks up its child by
 * id on every call. The given view must therefore contain the title, WebView and both button ids,
 * otherwise the lookup returns null and the call throws.
 */
package com.m2.motusdk.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.m2.motusdk.R;

/**
 * Shows a web page with a title and two buttons, in the view inflated from R.layout.m2_web_dialog.
 */
public class WebDialog extends Dialog {
    private final View view;

    public WebDialog(Activity activity, View view) {
        super(activity);
        this.view = view;
        setContentView(view);
    }

    public void setTitleText(String title) {
        ((TextView) view.findViewById(R.id.web_dialog_title)).setText(title);
    }

    public void loadUrl(String url) {
        ((WebView) view.findViewById(R.id.web_dialog_webview)).loadUrl(url);
    }

    /**
     * As in ConfirmDialog, a button click does not dismiss the dialog; the listener has to do
     * that.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        Button button = view.findViewById(R.id.web_dialog_positive);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        Button button = view.findViewById(R.id.web_dialog_negative);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
