package com.pelritec.ypk.ui.custom.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelritec.ypk.utils.OtherUtils;

/**
 * Square avatar cropping through the system crop activity. The result comes back to the
 * activity's onActivityResult under REQUEST_CROP.
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    private static final int OUTPUT_SIZE = 300;

    /**
     * Where the last crop of a file was written; read by getOutputBitmap when the cropper returns
     * no bitmap.
     */
    private static Uri sOutput;

    /**
     * Starts a 1:1 crop of source, scaled to 300 x 300. A file: source is overwritten in place
     * with the cropped image; any other source is cropped into a bitmap returned with the result.
     */
    public static void startCrop(Activity activity, Uri source) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", OUTPUT_SIZE);
        intent.putExtra("outputY", OUTPUT_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        if (source != null && "file".equals(source.getScheme())) {
            sOutput = source;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, source);
            intent.putExtra("return-data", false);
        } else {
            sOutput = null;
            intent.putExtra("return-data", true);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "找不到可以裁剪图片的应用", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The cropped image from a REQUEST_CROP result: the returned bitmap, else the file written by
     * the crop, else the uri in the result. null when none can be read.
     */
    public static Bitmap getOutputBitmap(Context context, Intent data) {
        Bitmap bitmap = data.getParcelableExtra("data");
        if (bitmap != null) return bitmap;
        Uri uri = sOutput != null ? sOutput : data.getData();
        return uri == null ? null : OtherUtils.getBitmapFromUri(context, uri);
    }
}
