package com.m2.motusdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.m2.motusdk.M2Constants;
import com.m2.motusdk.R;
import com.m2.motusdk.core.analytics.M2SdkCore;
import com.m2.motusdk.core.ui.LoadingDialog;
import com.m2.motusdk.utils.SdkBridge;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that reports share results to the SDK callback and owns the share
 * progress dialog.
 */
public class ShareManager {


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //简介：管理全局分享回调
    //////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String TAG = "ShareManager";

    //单例实例
    private static ShareManager mShareManager = null;

    //进度条
    private LoadingDialog progressDialog;

    /**
     * 私有化构造函数
     */
    private ShareManager() {
    }

    /**
     * 单例
     *
     * @return ShareManager实例
     */
    public static ShareManager getInstance() {
        if (mShareManager == null) {
            mShareManager = new ShareManager();
        }
        return mShareManager;
    }

    /**
     * Called on every pause of the game activity: drops a progress dialog left from a share.
     */
    public void onPause() {
        hideProgress();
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
        // Launched from the activity stored in M2SdkCore. M2ShareActivity reads ext back from the
        // "ext" extra.
        Intent intent = new Intent(M2SdkCore.getActivity(), M2ShareActivity.class);
        intent.putExtra("ext", ext);
        M2SdkCore.getActivity().startActivity(intent);
    }

    /**
     * @Title: onActivityResult
     * @Description: 功能描述：SDK联运回调函数
     * @param requestCode
     * @param resultCode
     * @param data
     * @return void
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Facebook sees every result first, whatever the request code, so its own share callbacks
        // can fire.
        SdkBridge.facebookOnActivityResult(requestCode, resultCode, data);

        //分享请求码
        if (requestCode == M2Constants.REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
            // Only request code 1030 with RESULT_OK counts as success here. Other results reach
            // only Facebook.
            onShareSuccess();
        }
    }

    /**
     * @Title: onShareSuccess
     * @Description: 功能描述：分享成功后的一些处理
     * @return void
     */
    public void onShareSuccess() {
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
        // Requires the callback stored by initSDK. Without it getInitCallback throws.
        M2SdkCore.getInitCallback().onShareRespone(result.toString());
    }

    /**
     * @Title: onShareFailed
     * @Description: 功能描述：分享失败后做一些处理
     * @return void
     */
    public void onShareFailed() {
        getInstance().hideProgress();
        JSONObject result = new JSONObject();
        try {
            //-1  失败
            result.put("result", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        M2SdkCore.getInitCallback().onShareRespone(result.toString());
    }


    /**
     * @Title: onShareCancelled
     * @Description: 功能描述：分享取消后做一些处理
     * @return void
     */
    public void onShareCancelled() {
        // Cancel only hides the dialog. The SDK callback is not notified.
        getInstance().hideProgress();
    }

    /**
     * @Title: onShareStart
     * @Description: 功能描述：显示菊花
     * @param
     * @return void
     */
    public void onShareStart() {
        // Each call creates a new dialog and overwrites the field, so hideProgress dismisses only
        // the latest one.
        progressDialog = new LoadingDialog(M2SdkCore.getActivity(), R.style.progressDialog);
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
        // Does nothing if onShareStart has never run.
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
    public Uri getFileUri(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过fileprovider的方式创建File对象
            String fileProviderName = M2SdkCore.getActivity().getPackageName() + ".M2FileProvider";
            uri = FileProvider.getUriForFile(M2SdkCore.getActivity(),
                    fileProviderName, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


}
