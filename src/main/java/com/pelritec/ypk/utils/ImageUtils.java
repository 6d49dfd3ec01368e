/*
 * Holds two image helpers and a colour sampler. saveBitmap writes a JPEG into the app's complete
 * path and logs IO errors instead of throwing them. setImageAndBackgroundColor lets the universal
 * image loader fill the icon. In the loading callback it runs getMainColor on the loaded bitmap
 * and paints the background with the result.
 */
package com.pelritec.ypk.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelritec.ypk.app.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 以 JPEG 保存到 Constant.Path.COMPLETE_PATH 下, 覆盖同名文件
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        File dir = new File(Constant.Path.COMPLETE_PATH);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                // JPEG quality 90 out of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.e("saveBitmap " + e);
        }
    }

    /**
     * 加载图标, 再用图标的主色填充 background (ImageView 用图片填充, 以便圆形控件保持圆形).
     * background 的 tag 若不是 position, 说明已被复用, 不再设置
     */
    public static void setImageAndBackgroundColor(final int position, String url, ImageView icon, final View background) {
        ImageLoader.getInstance().displayImage(url, icon, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Object tag = background.getTag();
                // A background tagged with a different position has been reused for another row,
                // so it is left alone; an untagged background is always painted.
                if (loadedImage == null || (tag != null && !tag.equals(position))) {
                    return;
                }
                int color = getMainColor(loadedImage);
                if (background instanceof ImageView) {
                    ((ImageView) background).setImageDrawable(new ColorDrawable(color));
                } else {
                    background.setBackgroundColor(color);
                }
            }
        });
    }

    /**
     * 缩小后取不透明且不接近白色的像素的平均色, 没有时为灰色
     */
    private static int getMainColor(Bitmap bitmap) {
        // Sampling a 16x16 copy keeps the loop at 256 pixels whatever the source size.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        long r = 0, g = 0, b = 0;
        int count = 0;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                int c = small.getPixel(x, y);
                // A pixel counts if it is mostly opaque and not near white. (255, 255, 255) is
                // skipped, while (240, 240, 200) counts because its blue is under 230.
                if (Color.alpha(c) > 128 && (Color.red(c) < 230 || Color.green(c) < 230 || Color.blue(c) < 230)) {
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    count++;
                }
            }
        }
        // Each channel is an integer average; if no pixel was counted the result is gray.
        return count == 0 ? Color.GRAY : Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
    }
}
