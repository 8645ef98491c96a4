/*
 * Glide transformation that center-crops a bitmap to a square the size of its shorter side and
 * paints it as an anti-aliased circle into a pooled or newly created ARGB_8888 bitmap. outWidth
 * and outHeight are not used, so the output size follows the source.
 */
package com.pelmebex.core.base.glidemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CircleCropTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private boolean recycle;

    public CircleCropTransformation(Context context, boolean recycle){
        this(Glide.get(context).getBitmapPool(), recycle);
    }

    public CircleCropTransformation(BitmapPool bitmapPool, boolean recycle) {
        this.bitmapPool = bitmapPool;
        this.recycle = recycle;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap original = resource.get();
        int shortEdge = Math.min(original.getWidth(), original.getHeight());
        // Example: a 300x200 source gives shortEdge 200, padLeft 50 and padTop 0; translating the
        // shader by -50 moves the middle 200 columns onto the output.
        int padLeft = (original.getWidth() - shortEdge)/2;
        int padTop = (original.getHeight() - shortEdge)/2;

        Bitmap output = bitmapPool.get(shortEdge, shortEdge, Bitmap.Config.ARGB_8888);
        if (output == null) {
            output = Bitmap.createBitmap(shortEdge, shortEdge, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (padLeft != 0 || padTop != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-padLeft, -padTop);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle centered at (r, r) with radius r touches all four edges of the square; the
        // corners outside it are not painted.
        float r = shortEdge/2f;
        canvas.drawCircle(r, r, r, paint);

        return BitmapResource.obtain(output, bitmapPool);
    }

    @Override
    public String getId() {
        // Every instance returns the same id whatever its recycle flag, so Glide treats them all
        // as one transformation when caching.
        return "HeadPortraitViewTransformation";
    }
}
