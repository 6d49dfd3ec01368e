/*
 * Shows the current user's nickname and avatar and lets them be changed. Nickname and password
 * edits go to InfoModifyActivity, while a new avatar is chosen from a bottom sheet, cropped, saved
 * to a file and uploaded, after which the user record is updated and a UserEvent is posted. The
 * avatar flow runs through activity results: the camera (request 0) and the gallery (1) lead to
 * Crop, and the crop result (Crop.REQUEST_CROP) leads to upLoadAvatar and then upLoadImages.
 * imageCaptureUri, newAvatar and tryingAnotherCropMethod carry state between those steps.
 */
package com.pelritec.ypk.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.app.App;
import com.pelritec.ypk.app.Constant;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.entity.cxobject.UpdateListener;
import com.pelritec.ypk.entity.event.BaseEvent;
import com.pelritec.ypk.entity.event.UserEvent;
import com.pelritec.ypk.request.CXRM;
import com.pelritec.ypk.ui.base.BaseActivity;
import com.pelritec.ypk.ui.custom.crop.Crop;
import com.pelritec.ypk.utils.ImageUtils;
import com.pelritec.ypk.utils.LogUtils;
import com.pelritec.ypk.utils.OtherUtils;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UiMeInfoActivity extends BaseActivity {
    /**
     * Read from "first_sign_up" in the launch bundle. When true, swipe-back is off, and both the
     * toolbar's done button and back lead to aq_complete.
     */
    private boolean isFirstLogin = false;
    private CXUser cxUser;

    private BottomSheetLayout bottomSheetLayout;
    private Uri imageCaptureUri;
    private Bitmap newAvatar;
    private boolean tryingAnotherCropMethod;
    private ImagePickerSheetView.Builder builder;

    /**
     * Edit mode passed to InfoModifyActivity: 0 for nickname and 7 for password. It stays -1 until
     * a button sets it.
     */
    private int type = -1;
    AQuery aQuery;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_ui_me_info);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        // The user is taken once here; later it is replaced only by a type-0 event in
        // onEventMainThread.
        cxUser = App.getCurrentUser();
        if (mBundle != null) {
            isFirstLogin = mBundle.getBoolean("first_sign_up");
        }
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bs_root);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text(R.string.individual_info);
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);

        // initSelectWindow must run before any avatar tap, since aq_modify_avatar builds the sheet
        // from builder.
        initSelectWindow();
        initData();

        if (isFirstLogin) {
            setSwipeEnabled(false);
            aQuery.id(R.id.tv_right).visible().text("完成").clicked(this, "aq_complete");
        }
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
        aQuery.id(R.id.btn_modify_nick).clicked(this, "aq_modify_nick");
        aQuery.id(R.id.btn_modify_avatar).clicked(this, "aq_modify_avatar");
        aQuery.id(R.id.btn_modify_password).clicked(this, "aq_modify_password");
    }

    @Override
    protected void fetchData() {

    }

    public void aq_complete() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("first_sign_up", true);
        // Passes first_sign_up=true on and then closes this screen, so back from the next screen
        // does not return here.
        toActivity(EvaluationActivity.class, bundle);
        finish();
    }

    public void aq_modify_nick() {
        type = 0;
        toUpdate();
    }

    public void aq_modify_password() {
        type = 7;
        toUpdate();
    }

    public void aq_modify_avatar() {
        // A new pick starts with the usual crop, whatever an earlier failed crop set.
        tryingAnotherCropMethod = false;
        // A new sheet is built from builder on each tap.
        bottomSheetLayout.showWithSheetView(builder.create());
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Type 0 is cast to UserEvent, as posted by upLoadImages after an avatar change; other
        // types are ignored.
        switch (event.getType()) {
            case 0:
                cxUser = ((UserEvent) event).getUser();
                initData();
                break;
        }
    }

    public void initData() {
        // Shows cxUser's nickname and avatar URL. This runs at setup and again after each type-0
        // event.
        aQuery.id(R.id.tv_nick).text(cxUser.getName());
        aQuery.id(R.id.iv_avatar).image(cxUser.getAvatar());
    }

    private void initSelectWindow() {
        builder = new ImagePickerSheetView.Builder(this);
        builder.setTitle("请选择头像");
        builder.setMaxItems(25);
        //设置选择监听
        builder.setOnTileSelectedListener(new ImagePickerSheetView.OnTileSelectedListener() {
            @Override
            public void onTileSelected(ImagePickerSheetView.ImagePickerTile selectedTile) {
                // Camera and gallery tiles are cropped later, in onActivityResult; an image tile
                // is cropped at once from its own URI. The sheet closes after any tile.
                if (selectedTile.isCameraTile()) {
                    takePhoto();
                } else if (selectedTile.isPickerTile()) {
                    pickPhoto();
                } else if (selectedTile.isImageTile()) {
                    imageCaptureUri = selectedTile.getImageUri();
                    Crop.startCrop(UiMeInfoActivity.this, imageCaptureUri);
                }
                bottomSheetLayout.dismissSheet();
            }
        });

        //设置选择适配器
        builder.setImageProvider(new ImagePickerSheetView.ImageProvider() {
            @Override
            public void onProvideImage(ImageView imageView, Uri imageUri, int size) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AQuery aQuery = new AQuery(imageView);
                // Thumbnails load from the URI's file path at a target width of 200 pixels.
                aQuery.image(new File(imageUri.getPath()), 200);
            }
        });

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamped name gives each capture a new file. The URI is kept in a field because
        // onActivityResult needs it to crop the shot (and a picked image's URI to crop it again).
        File file = new File(Environment.getExternalStorageDirectory(), "time_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imageCaptureUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
        if (checkIntentAndSd(intent)) {
            // Request code 0 is the camera and 1 is the gallery. Crop results arrive under
            // Crop.REQUEST_CROP in onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 本地相册
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (checkIntentAndSd(intent)) {
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 判断是否有SD卡及能处理该intent的应用
     *
     * @param intent 照相机或本地相册
     */
    private boolean checkIntentAndSd(Intent intent) {
        // Returns true only when external storage is mounted and some app can handle the intent.
        // Otherwise a toast names the check that failed and nothing starts.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            toast("请先插入SD卡");
        } else {
            ComponentName componentName = intent.resolveActivity(getPackageManager());
            if (componentName == null) {
                toast("找不到对应的应用");
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which leaves the earlier avatar in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Crop.startCrop(this, imageCaptureUri);
                    break;
                case 1:
                    // The gallery URI replaces the camera one, so a retry crop under REQUEST_CROP
                    // uses the picked image.
                    imageCaptureUri = data.getData();
                    Crop.startCrop(this, imageCaptureUri);
                    break;
                case Crop.REQUEST_CROP:
                    // If the crop yields no bitmap, cropping runs once more on the same picture
                    // with the flag set. Later crop results then read the bitmap directly from
                    // imageCaptureUri until aq_modify_avatar clears the flag.
                    if (!tryingAnotherCropMethod) {
                        // With the flag clear and no data, nothing is uploaded.
                        if (data != null) {
                            newAvatar = Crop.getOutputBitmap(this, data);
                            if (newAvatar == null) {
                                toast("系统裁剪出现异常，请重试");
                                tryingAnotherCropMethod = true;
                                Crop.startCrop(this, imageCaptureUri);
                                break;
                            }
                            upLoadAvatar(newAvatar);
                        }
                        break;
                    } else {
                        newAvatar = OtherUtils.getBitmapFromUri(mContext, imageCaptureUri);
                        upLoadAvatar(newAvatar);
                    }
                    break;
            }
        }
    }

    private void upLoadAvatar(Bitmap bm) {
        // A null bitmap, such as one from a failed decode, ends the flow without a message.
        if (bm != null) {
            String fileName = "tempAvatar.jpg";
            // The bitmap is written as tempAvatar.jpg and read back from under
            // Constant.Path.COMPLETE_PATH. The two log lines report the path and whether the file
            // exists.
            ImageUtils.saveBitmap(newAvatar, fileName);
            String path = Constant.Path.COMPLETE_PATH + fileName;
            File file = new File(path);
            LogUtils.i("保存裁剪头像后--->path = " + path);
            LogUtils.i("保存裁剪头像后--->file.exists() = " + file.exists());
            // The upload token comes from stored preferences. A null or empty stored value stops
            // the upload with a toast.
            String token = mSpUtils.getValue("qiniu_token", "YOUR_QINIU_UPLOAD_TOKEN");

            if (token == null || token.length() == 0) {
                toast("token为空！");
            } else {
                LogUtils.i("上传头像token已获取");

                upLoadImages(token, file);
            }
        }
    }

    private void upLoadImages(String token, File file) {
        // Cancelling the dialog sets isCancel, which the upload's cancellation signal reads.
        final Dialog mDialog = OtherUtils.makeLoadingDialog(mContext, "正在上传图片，请稍候...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancel = true;
                toast("已取消上传");
            }
        });
        mDialog.show();
        if (file != null) {
            UploadManager mUploadManager = CXRM.newUploadManager();
            // The requested key is the current time in milliseconds. The avatar URL is built from
            // the key in the server's reply, appended to the stored base URL.
            mUploadManager.put(file, "" + System.currentTimeMillis(), token, new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                    mDialog.dismiss();
                    // The user record changes only when the upload succeeds. The new URL is set
                    // locally before update() runs, and a type-0 UserEvent is posted only after
                    // the update succeeds.
                    if (responseInfo.isOK()) {
                        try {
                            final String avatarURL = mSpUtils.getValue("qiniu_url", "http://avatar-cdn.example/") + jsonObject.getString("key");
                            cxUser.setAvatar(avatarURL);
                            cxUser.update(new UpdateListener() {
                                @Override
                                public void onSuccess() {
                                    toast("头像更改成功");
                                    LogUtils.d("上传成功" + avatarURL, true);
                                    EventBus.getDefault().post(new UserEvent(0, cxUser));
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMsg) {
                                    OtherUtils.alertDialog(mContext, null, null, errorMsg);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        toast("上传头像失败");
                    }
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {

                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return isCancel;
                }
            }));
        }
    }

    /**
     * Shared by the dialog's cancel listener and the upload's cancellation signal.
     */
    private boolean isCancel = false;

    @Override
    public void onBackPressed() {
        if (isFirstLogin) {
            aq_complete();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both modes pass the on-screen label text as the title; any other type opens nothing.
     */
    private void toUpdate() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        switch (type) {
            case 0:
                bundle.putString("title", aQuery.id(R.id.tv_nick_label).getText().toString());
                toActivity(InfoModifyActivity.class, bundle);
                break;
            case 7:
                bundle.putString("title", aQuery.id(R.id.tv_change_password).getText().toString());
                toActivity(InfoModifyActivity.class, bundle);
                break;
        }
    }
}
