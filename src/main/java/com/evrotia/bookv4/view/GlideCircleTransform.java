package com.evrotia.bookv4.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Crops an image to a circle: the largest centred square of it, with the corners transparent.
 */
public class GlideCircleTransform extends BitmapTransformation {

    /**
     * ID feeds equals, hashCode and the disk cache key; changing it gives this transformation new
     * cache keys, so circles cached under the old one are no longer found.
     */
    private static final String ID = "com.evrotia.bookv4.view.GlideCircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    /**
     * The context is not needed by Glide 4; the constructor keeps the callers' form.
     */
    public GlideCircleTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The side is the shorter edge: a 300 by 200 source gives size 200, x 50 and y 0.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        // Bitmaps from the pool come back erased, so the corners stay transparent.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // Moves the centred square of the source to the top left corner of the result.
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Canvas canvas = new Canvas(result);
        // The circle touches all four edges of the size-by-size result, and anti-aliasing blends
        // its rim into the transparent corners.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // All instances are equal because they carry no settings; this has to agree with hashCode
        // and updateDiskCacheKey.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
