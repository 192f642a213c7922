/*
 * Lets the user take a camera photo or choose a gallery image, crops it square with UCrop,
 * squeezes the cropped file into a JPEG of about 3 KB, and hands it Base64-encoded to ChannelUtils
 * under "selectPhoto". changeAvater installs the callback and shows an action sheet on the UI
 * thread. The user's choice goes through permission checks, via RxPermissions and a settings-page
 * dialog for permissions set to never ask again, and then to pickImage or photo. This class is not
 * an Activity, so the activity's results must be passed into onActivityResult by hand. The three
 * request codes chain the camera or gallery result to the crop, and the crop result to
 * compressBitmap. Each stage reads what the stage before it left in photoUri, file and path.
 */
package com.m2.m2frame.changeavatar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.DynamicResource;
import com.m2.sdk.ChannelUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import rx.functions.Action1;

public class ChangeAvatarUtil {
    /**
     * Created on the first getInstance call and reused afterwards, so callBack, photoUri, file and
     * path carry over from one flow to the next.
     */
    private static ChangeAvatarUtil mChangeAvatarUtil;

    private String TAG = ChangeAvatarUtil.class.getSimpleName();

    /**
     * This code and the other two request codes are how onActivityResult tells the camera, gallery
     * and crop results apart.
     */
    private static final int RESULT_LOAD_IMAGE = 2020040201;

    /**
     * Absolute path of the crop output, set by startPhotoZoom before the crop starts and decoded
     * when the crop result arrives; it stays empty until a first crop is started.
     */
    public String path = "";

    /**
     * Where the camera writes its picture: a MediaStore entry on Q and later, a FileProvider or
     * file URI before Q.
     */
    public Uri photoUri;
    /**
     * Used only before Q; null when external storage is not mounted, and used later to check that
     * the camera really produced the file.
     */
    private File file;

    private static final int TAKE_PICTURE = 2020040200;

    private static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;

    private static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Receives the final Base64 string; changeAvater replaces it on every call.
     */
    public PhotoCallBack callBack;
    private ChangeAvatarUtil() {
    }

    private static final int CUT_PHOTO_REQUEST_CODE = 2020040202;
    public static ChangeAvatarUtil getInstance() {
        if (mChangeAvatarUtil == null)
            mChangeAvatarUtil = new ChangeAvatarUtil();
        return mChangeAvatarUtil;
    }

    /**
     * Errors are only logged, so ChannelUtils hears nothing when a flow fails. The action sheet is
     * posted to the UI thread, so this method may be called from any thread.
     */
    public void changeAvater() {
        callBack = new PhotoCallBack() {
            @Override
            public void doSuccess(String base64String) {
                ChannelUtils.onExtenInterRespone("selectPhoto", base64String);
            }

            @Override
            public void doError() {
                Log.e(TAG, "on error");
            }
        };

        AppActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                comfireImgSelection();
            }
        });
    }
    public void comfireImgSelection() {
        new AlertView(null, null, DynamicResource.cancel, null,
                new String[]{DynamicResource.useCamera, DynamicResource.selectImage},
                AppActivity.getActivity(),
                AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Positions follow the button array: 0 is the camera and 1 is the gallery. On N
                // and later the gallery opens with no permission check at all.
                if (position == 1) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !checkPermission(READ_EXTERNAL_STORAGE)) {
                        startRequestReadPermission();
                    } else {
                        pickImage();
                    }
                } else if (position == 0) {
                    // Below M checkPermission returns true, so those devices go straight to the
                    // camera.
                    if (checkPermission(CAMERA_PERMISSION)
                            && checkPermission(READ_EXTERNAL_STORAGE)) {
                        photo();
                    } else {
                        startRequestPhotoPermission();
                    }
                }
            }
        }).show();
    }
    /**
     * This is reached only on M itself: N and later skip the check, and below M checkPermission
     * returns true. As a result, the SDK test inside always passes.
     */
    private void startRequestReadPermission() {
        final Activity activity = AppActivity.getActivity();
        RxPermissions.getInstance(activity).request(READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    pickImage();
                } else { //权限被拒

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //判断是否为第一次请求，true表示被拒绝  false表示点击了不再询问
                        boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE);

                        if (shouldShowRationale) {
                            showToastShort(activity, DynamicResource.permissionWarn);
                        } else {
                            //提醒用户需要到设置里开启
                            checkShowWarnDialog(activity, getPermissionTips(DynamicResource.storagePermission));
                        }
                    }
                }
            }
        });
    }


    /**
     * Any failure to start the picker, for example when no activity handles ACTION_PICK, is
     * printed and dropped, so callBack is never called.
     */
    private void pickImage() {
        final Activity activity = AppActivity.getActivity();
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            activity.startActivityForResult(intent, RESULT_LOAD_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RxPermissions emits a single boolean for both permissions, true only when all of them are
     * granted.
     */
    private void startRequestPhotoPermission() {
        final Activity activity = AppActivity.getActivity();
        RxPermissions.getInstance(activity).request(CAMERA_PERMISSION, READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    photo();
                } else { //权限被拒
                    // A settings dialog is shown only when at least one permission is now blocked
                    // from asking. It lists only the blocked permission when the other one is
                    // granted; for example, camera blocked with storage granted lists just the
                    // camera. Otherwise it lists both.
                    if (isPermissionDoNotAsk(activity, CAMERA_PERMISSION) || isPermissionDoNotAsk(activity, READ_EXTERNAL_STORAGE)) {
                        if (isPermissionDoNotAsk(activity, CAMERA_PERMISSION) && checkPermission(READ_EXTERNAL_STORAGE)) {
                            //提醒用户需要到设置里开启
                            checkShowWarnDialog(activity, getPermissionTips(DynamicResource.cameraPermission));
                        } else if (isPermissionDoNotAsk(activity, READ_EXTERNAL_STORAGE) && checkPermission(CAMERA_PERMISSION)) {
                            //提醒用户需要到设置里开启
                            checkShowWarnDialog(activity, getPermissionTips(DynamicResource.storagePermission));
                        } else {
                            //提醒用户需要到设置里开启
                            checkShowWarnDialog(activity, getPermissionTips(DynamicResource.cameraPermission, DynamicResource.storagePermission));
                        }
                    } else {
                        showToastShort(activity, DynamicResource.permissionWarn);
                    }
                }
            }
        });
    }

    // 是否是点击了“不在询问”选项
    private boolean isPermissionDoNotAsk(Activity activity, String permission) {
        //判断自己版本是否大于等于M并且是否点击了不再询问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是权限的状态  true表示已授权,false表示未授权
            boolean permissionStatus = checkPermission(permission);

            //判断是否为第一次请求，true表示被拒绝  false表示点击了不再询问或第一次请求
            boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(permission);

            // This runs only after a request, so the first-request case that also gives false
            // rationale does not come up here.
            return !permissionStatus && !shouldShowRationale;
        }
        return false;
    }

    /**
     * Builds the prompt text with one bullet line per permission; for example, (camera, storage)
     * gives openPermissions, then "\n·" plus camera, then "\n·" plus storage.
     */
    private String getPermissionTips(String... permission) {
        StringBuilder builder = new StringBuilder(DynamicResource.openPermissions);
        for (String value : permission) {
            builder.append("\n·");
            builder.append(value);
        }
        return builder.toString();
    }

    private void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must press a button.
     * The confirm button is added only when some activity can open this app's settings page;
     * otherwise Cancel, which shows a warning toast, is the only way out.
     */
    private void checkShowWarnDialog(final Activity activity, String message) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setNegativeButton(DynamicResource.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showToastShort(activity, DynamicResource.permissionWarn);
                    }
                });
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            builder.setPositiveButton(DynamicResource.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //去设置界面开启权限
                    activity.startActivity(intent);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Before M, permissions are granted at install time, so any request counts as granted. The raw
     * check result is logged on every call.
     */
    private boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AppActivity.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                Log.e("checkPermission", "PERMISSION_GRANTED" + ContextCompat.checkSelfPermission(AppActivity.getActivity(), permission));
                return true;
            } else {
                Log.e("checkPermission", "PERMISSION_DENIED" + ContextCompat.checkSelfPermission(AppActivity.getActivity(), permission));
                return false;
            }
        } else {
            Log.e("checkPermission", "M以下" + ContextCompat.checkSelfPermission(AppActivity.getActivity(), permission));
            return true;
        }
    }

    /**
     * Any exception is only printed, and the camera then never starts.
     */
    public void photo() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                photoUri = createImageUri();
            }else {
                String state = Environment.getExternalStorageState();
                // Before Q the photo goes to a tempImage folder on external storage, named by the
                // current millisecond time, so each shot gets a new file.
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
                file = null;
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File myDir = new File(dirPath);
                    if (!myDir.exists()) {
                        myDir.mkdirs();
                    }
                    long time = System.currentTimeMillis();
                    String imgName = time + ".JPEG";
                    file = new File(dirPath + imgName);
                }

                // When storage is not mounted, file is null and photoUri keeps the value from the
                // previous run, possibly null.
                if (file != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        photoUri = FileProvider.getUriForFile(AppActivity.getActivity(), AppActivity.getActivity().getPackageName() + ".changeavatar.fileProvider", file);
                    } else {
                        photoUri = Uri.fromFile(file);
                    }
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Lets the camera app write into the URI it was handed.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppActivity.getActivity().startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Android Q 起通过 MediaStore 创建拍照输出地址
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){
                // Inserts an empty image row, and the camera fills in its data; insert can return
                // null, and photoUri is then null too.
                return AppActivity.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new ContentValues());
        }else {
                // Falls back to internal media storage when external storage is not mounted.
                return AppActivity.getActivity().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * A gallery cancel delivers null data and does nothing; a crop cancel fails the RESULT_OK
     * check and also does nothing.
     */
    @SuppressLint({"NewApi", "Override"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        Bitmap bitmap;
        String base64String;

        switch (requestCode) {
            case TAKE_PICTURE:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    // A null photoUri here means no MediaStore entry was made, so there is nothing
                    // to crop or delete.
                    if (null != photoUri) {
                        if (resultCode == Activity.RESULT_OK) {
                            startPhotoZoom(photoUri);
                        } else {
                            // A cancelled camera leaves an empty media entry, which is removed.
                            AppActivity.getActivity().getContentResolver().delete(photoUri, null, null);
                        }
                    }
                }else {
                    // Before Q, the crop starts only if the camera actually wrote the file. On Q
                    // and later the camera must answer RESULT_OK.
                    if (null != file&&file.exists()) {
                        startPhotoZoom(photoUri);
                    }
                }
                break;
            case RESULT_LOAD_IMAGE:
                // A gallery pick returns the chosen image's URI in data, and that URI becomes the
                // crop source.
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    } else {
                        Log.e(TAG, "uri is null");
                    }


                }
                break;
            case CUT_PHOTO_REQUEST_CODE: {
                // UCrop writes its output to the file named in path, which is why the image is
                // decoded from path and not from data.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    if (path != null && path.length() != 0) {
                        // decodeFile returns null for a missing or unreadable file. compressBitmap
                        // then throws inside its try block and returns "", and doSuccess receives
                        // that empty string.
                        bitmap = BitmapFactory.decodeFile(path);
                        base64String = compressBitmap(bitmap);
                        // Base64.DEFAULT breaks its output into lines of 76 characters; removing
                        // the newlines gives a single-line string.
                        base64String = base64String.replace("\n", "");
                        Log.d(TAG, "base64String: " + base64String);

                        if (callBack != null) {
                            callBack.doSuccess(base64String);
                        }
                    }

                    return;
                }
            }
        }
    }

    /**
     * Aims for under 3 KB in two stages: a binary search on JPEG quality, then repeated
     * downscaling at the quality it found. Any exception yields "". Sizes are compared in whole KB
     * after integer division, so anything up to 3071 bytes counts as 2 KB and passes.
     */
    public String compressBitmap(Bitmap bitmap) {
        int maxKbSize = 3;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        try {
            float low = 0;
            float high = 100;
            quality = 100;
            for (int i = 0; i < 6; i++) {
                // Binary search on JPEG quality between low and high. It starts at
                // (100+0)/2 = 50; if that is too large high becomes 50 and the next try is 25,
                // and so on for at most six passes.
                quality = (int) ((high + low) / 2);
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                // Only the first pass, at quality 50, can return early when the image is already
                // under 3 KB.
                if (i == 0) {
                    Log.d(TAG, "before compress image length is " + bos.toByteArray().length / 1024);
                    if (bos.toByteArray().length / 1024 < maxKbSize) {
                        bos.flush();
                        bos.close();
                        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                    }
                }
                // Output under 9 bytes is treated as too small, so the lower bound moves up to
                // this quality.
                if (bos.toByteArray().length < 9) {
                    low = quality;
                } else if (bos.toByteArray().length / 1024 > maxKbSize) {
                    high = quality;
                } else {
                    // Exactly 3 KB after integer division ends the search, keeping this quality.
                    break;
                }
            }
            Log.d(TAG, "After first compressing size loop, image size = " + bos.toByteArray().length / 1024);
            if (bos.toByteArray().length / 1024 < maxKbSize) {
                bos.flush();
                bos.close();
                return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            }
            // The byte target: 1024 * 3 = 3072 bytes.
            float maxBytes = 1024 * maxKbSize;
            float scaleRatio;
            // Pixel count is scaled by the byte ratio, so each side shrinks by its square root.
            // For example, 12288 bytes / 3072 gives 4, sqrt is 2, and the width and height are
            // halved, aiming at about a quarter of the bytes.
            scaleRatio = bos.toByteArray().length / maxBytes;
            Size size = new Size((int) (bitmap.getWidth() / Math.sqrt(scaleRatio)), (int) (bitmap.getHeight() / Math.sqrt(scaleRatio)));
            int lastLength = 0;
            // Stops once the size is at most 3 KB, or when a pass leaves the byte length
            // unchanged, which keeps the loop from spinning on an image that can't shrink further.
            while (bos.toByteArray().length / 1024 > maxKbSize && lastLength != bos.toByteArray().length) {
                lastLength = bos.toByteArray().length;
                scaleRatio = bos.toByteArray().length / maxBytes;
                size = new Size((int) (bitmap.getWidth() / Math.sqrt(scaleRatio)), (int) (bitmap.getHeight() / Math.sqrt(scaleRatio)));
                // Each pass scales the already-scaled bitmap again, at the quality the search
                // ended on.
                bitmap = Bitmap.createScaledBitmap(bitmap, size.getWidth(), size.getHeight(), true);
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            }
            Log.d(TAG, "After compressing size loop, image size = " + bos.toByteArray().length / 1024);
            Log.d(TAG, "size.width = " + size.getWidth() + " size.height = " + size.getHeight());
            bos.flush();
            bos.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
    }

    /**
     * The crop output always goes to the same file in the app cache, so each crop overwrites the
     * last one. UCrop runs inside this app, so a plain file URI to that folder is usable.
     */
    private void startPhotoZoom(Uri uri) {
        try {
            File file = new File(AppActivity.getActivity().getCacheDir(), "m2_crop_avatar.JPEG");

            // The path is saved before the crop starts, because onActivityResult only knows where
            // to read the result from this field.
            path = file.getAbsolutePath();

            Uri altUri = Uri.fromFile(file);
            UCrop.Options options = new UCrop.Options();
            options.setCircleDimmedLayer(true);
            // Forces a square crop at no more than 110 by 110 pixels. The circular dimmed layer
            // only changes the on-screen overlay; the saved image stays square.
            UCrop.of(uri, altUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(110, 110)
                    .withOptions(options)
                    .start(AppActivity.getActivity(), CUT_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onResume() {
    }
}
