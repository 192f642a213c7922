package com.m2.motusdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that reports share results to the SDK callback and owns the share
 * progress dialog.
 */
public class M2ShareUtil {


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //简介：管理全局分享回调
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String TAG = "M2ShareUtil";

    //单例实例
    private static M2ShareUtil mM2ShareUtil = null;

    //进度条
    private CustomProgressDialog progressDialog;

    /**
     * 私有化构造函数
     */
    private M2ShareUtil() {
    }

    /**
     * 单例
     *
     * @return M2ShareUtil实例
     */
    public static M2ShareUtil getInstance() {
        if (mM2ShareUtil == null) {
            mM2ShareUtil = new M2ShareUtil();
        }
        return mM2ShareUtil;
    }


    /**
     * @Title: share
     * @Description: 功能描述：分享接口
     * @param ext
     * @return void
     */
    public void share(String ext) {
        beginShare(ext);
    }

    /** 开始分享*/
    public void beginShare(String ext) {
        // Launched from the activity stored in M2Data. M2ShareActivity reads ext back from the
        // "ext" extra.
        Intent intent = new Intent(M2Data.getActivity(), M2ShareActivity.class);
        intent.putExtra("ext", ext);
        M2Data.getActivity().startActivity(intent);
    }

    /**
     * @Title: onShareResult
     * @Description: 功能描述：SDK联运回调函数
     * @param requestCode
     * @param resultCode
     * @param data
     * @return void
     */
    protected void onShareResult(int requestCode, int resultCode, Intent data) {

        // Facebook sees every result first, whatever the request code, so its own share callbacks
        // can fire.
        FacebookUtil.getInstance().onActivityResult(requestCode, resultCode, data);

        //分享请求码
        if (requestCode == 1030 && resultCode == Activity.RESULT_OK) {
            // Only request code 1030 with RESULT_OK counts as success here. Other results reach
            // only Facebook.
            shareSuccess();
        }
    }

    /**
     * @Title: shareSuccess
     * @Description: 功能描述：分享成功后的一些处理
     * @return void
     */
    public void shareSuccess() {
        // Success sends {"result":"0"} to the callback, failure sends "-1", and cancel sends
        // nothing.
        getInstance().hideProgress();
        JSONObject result = new JSONObject();
        try {
            //0 成功
            result.put("result", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requires the callback stored by initSDK. Without it this call throws
        // NullPointerException.
        M2Data.getSDKCallback().onShareRespone(result.toString());
    }

    /**
     * @Title: shareFail
     * @Description: 功能描述：分享失败后做一些处理
     * @return void
     */
    public void shareFail() {
        getInstance().hideProgress();
        JSONObject result = new JSONObject();
        try {
            //-1  失败
            result.put("result", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        M2Data.getSDKCallback().onShareRespone(result.toString());
    }


    /**
     * @Title: shareCancel
     * @Description: 功能描述：分享取消后做一些处理
     * @return void
     */
    public void shareCancel() {
        // Cancel only hides the dialog. The SDK callback is not notified.
        getInstance().hideProgress();
    }

    /**
     * @Title: showProgress
     * @Description: 功能描述：显示菊花
     * @param
     * @return void
     */
    public void showProgress() {
        // Each call creates a new dialog and overwrites the field, so hideProgress dismisses only
        // the latest one.
        progressDialog = new CustomProgressDialog(M2Data.getActivity(), R.style.progressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * @Title: hideProgress
     * @Description: 功能描述：隐藏菊花
     * @param
     * @return void
     */
    private void hideProgress() {
        // Does nothing if showProgress has never run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 功能描述：文件转URI用来分享
     *
     * @param file
     * @return
     */
    public Uri imageFileToUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过fileprovider的方式创建File对象
            String fileProviderName = M2Data.getActivity().getPackageName() + ".M2FileProvider";
            uri = FileProvider.getUriForFile(M2Data.getActivity(),
                    fileProviderName, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


}
