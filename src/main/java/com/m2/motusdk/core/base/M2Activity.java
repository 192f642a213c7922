/*
 * Base activity that adds three behaviours: a tap outside the focused text field hides the soft
 * keyboard, and resources are forced back to the default font scale so the system text size does
 * not resize the UI. It also shows and hides a lazily created loading dialog through showProgress
 * and hideProgress. The loading flag is raised in showProgress and cleared only by the dialog's
 * dismiss listener, so isLoading stays true until the dialog is actually dismissed.
 */
package com.m2.motusdk.core.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.m2.motusdk.R;
import com.m2.motusdk.core.ui.LoadingDialog;

public class M2Activity extends AppCompatActivity {
    private LoadingDialog progressDialog;
    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    /**
     * Created once, on first use, with this activity as owner; touches outside the dialog do not
     * cancel it.
     */
    private LoadingDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(M2Activity.this, R.style.progressDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loading = false;
                }
            });
        }
        return progressDialog;
    }



    /**
     * Only ACTION_DOWN is checked, and the event always goes on to super, so the tap still reaches
     * its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Compares the window-relative bounds of the focused EditText with the touch; the edges count
     * as outside because the tests are strict. Example: for a field at (100, 200) sized 300x50, a
     * touch at (150, 220) is inside and one at (50, 220) is outside. Returns false when v is null
     * or not an EditText.
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;   // If focus is on non EditText (like Button, ListView etc.)
    }

    /**
     * A null token skips hiding.
     */
    private void hideKeyboard(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Calling getResources here resets the scale before super handles the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every resource lookup through this activity checks the font scale and, if it is not 1,
     * applies a default configuration with the current display metrics.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Dismissing here keeps a showing dialog from outliving its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    /**
     * Skipped once the activity is finishing, and loading is then left unchanged.
     */
    public void showProgress() {
        if (!isFinishing()) {
            loading = true;
            getProgressDialog().show();
        }
    }

    /**
     * Does nothing if the dialog was never created; otherwise the dismiss listener clears loading.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
