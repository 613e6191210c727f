/*
 * Bitmap helpers for thumbnails: turning a drawable into a bitmap, scaling bitmaps or drawables,
 * adding a solid border, and centring a play icon over a frame. combineBitmapWithPlayIcon draws
 * the icon drawable at its intrinsic size and hands it to mergeBitmap, which draws it onto a
 * mutable ARGB_8888 copy of the background. compressBitmap recycles its input, so callers must not
 * use the bitmap they passed in afterwards.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.aliyun.iot.ilop.R;

public class ImageUtils {
    /**
     * Returns the input unchanged when there is no context or icon; otherwise returns
     * mergeBitmap's result, which is null if the input bitmap is null or recycled.
     */
    public static Bitmap combineBitmapWithPlayIcon(Context ctx, Bitmap bitmap) {
        if (ctx==null){
            return bitmap;
        }
        Drawable playDrawable = ContextCompat.getDrawable(ctx, R.drawable.ipc_main_icon_small_play);
        if (playDrawable == null)return bitmap;
        Drawable drawable = null;
        // Below Lollipop the drawable is wrapped and mutated, so any state changes stay on this
        // instance and do not reach the shared resource drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(playDrawable).mutate();
        } else {
            drawable = playDrawable;
        }

        Bitmap playBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(playBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        Bitmap targetBitmap = mergeBitmap(bitmap, playBitmap);

        return targetBitmap;
    }

    /**
     * Scales each side to 30% through compressBitmap, which also recycles the input.
     */
    public static Bitmap compressBitmap(Bitmap b){
        return compressBitmap(b,0.3f);
    }
    public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
        int width = drawable.getIntrinsicWidth();// 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable);// 生成相同大小的位图
        Matrix matrix = new Matrix();// 建立新的 bitmap ，其内容是对原 bitmap 的缩放后的图
        // Example: a 100x50 drawable zoomed to 200x200 gives sx 2.0 and sy 4.0; the matrix is
        // applied while copying the whole source, so the result is 200x200.
        float sx = (float) w / width;
        float sy = (float) h / height;
        matrix.postScale(sx, sy);// 设置缩放系数
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width,  height, matrix, true);
        return new BitmapDrawable(null, newbmp);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, which has no alpha channel; anything else gets ARGB_8888
        // so transparency survives.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565 );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        if (backBitmap == null || backBitmap.isRecycled() || frontBitmap == null
                || frontBitmap.isRecycled()) {
            return null;
        }
        // Drawing on a copy leaves backBitmap untouched, and the copy must be mutable for a Canvas
        // to draw on it.
        Bitmap newBitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        int bw = backBitmap.getWidth();
        int bh = backBitmap.getHeight();
        // The icon square's side is the shorter edge divided by 2.2 and truncated. For a 640x360
        // frame, wh is 163 and the icon is placed at left 238 and top 98, which centres it.
        int wh = (int) ((bh > bw ? bw : bh) / 2.2);
        canvas.drawBitmap(frontBitmap, new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight()), new Rect((bw - wh) /2, (bh - wh ) /2, (bw - wh) / 2 + wh, wh + (bh - wh) / 2), null);
        return newBitmap;
    }
    public static Bitmap setBitmapBorder(Bitmap bitmap) {
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // The border is the height divided by 92, truncated, but never less than 1. A bitmap
            // 360 pixels tall gets a 3-pixel border on every side.
            float size = (float) bitmapHeight / 92;
            int border = (int) size;
            if (border == 0) {
                border = 1;
            }
            Bitmap whiteBitmap = Bitmap.createBitmap(bitmapWidth + 2 * border, bitmapHeight + 2 * border, Bitmap.Config.RGB_565);
            Canvas nCanvas = new Canvas(whiteBitmap);
            nCanvas.drawColor(Color.parseColor("#0082FF"));
            nCanvas.drawBitmap(bitmap, border, border, null);
            return whiteBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }
    public static Bitmap compressBitmap(Bitmap bitmap, float scale){
        if (bitmap==null)return null;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The same scale applies to both axes, so a 1280x720 bitmap at 0.3 becomes 384x216.
        Bitmap compressed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled right after the copy, so the caller's reference is unusable from
        // here on.
        bitmap.recycle();
        return compressed;
    }


}
