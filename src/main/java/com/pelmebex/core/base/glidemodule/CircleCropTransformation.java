package com.pelmebex.core.base.glidemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.k;

/**
 * Crops the centred square of the short edge and draws it as a circle. outWidth and outHeight are
 * ignored.
 */
public class CircleCropTransformation implements com.bumptech.glide.load.g<Bitmap> {

    private com.bumptech.glide.load.engine.a.c bitmapPool;
    private boolean recycle;

    public CircleCropTransformation(Context context, boolean recycle){
        this(g_2.a(context).a(), recycle);
    }

    public CircleCropTransformation(com.bumptech.glide.load.engine.a.c bitmapPool, boolean recycle) {
        this.bitmapPool = bitmapPool;
        this.recycle = recycle;
    }

    @Override
    public k<Bitmap> a(k<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap original = resource.b();
        int shortEdge = Math.min(original.getWidth(), original.getHeight());
        // A 300x200 source gives shortEdge 200, padLeft 50 and padTop 0, for a 200x200 output with
        // radius 100.
        int padLeft = (original.getWidth() - shortEdge)/2;
        int padTop = (original.getHeight() - shortEdge)/2;

        Bitmap output = bitmapPool.a(shortEdge, shortEdge, Bitmap.Config.ARGB_8888);
        // Uses a pooled bitmap when one is available, otherwise allocates a new one.
        if (output == null) {
            output = Bitmap.createBitmap(shortEdge, shortEdge, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (padLeft != 0 || padTop != 0) {
            Matrix matrix = new Matrix();
            // Shifts the source so the centred square lines up with the output's origin.
            matrix.setTranslate(-padLeft, -padTop);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = shortEdge/2f;
        canvas.drawCircle(r, r, r, paint);

        return com.bumptech.glide.load.resource.bitmap.c.a(output, bitmapPool);
    }

    @Override
    public String a() {
        return "HeadPortraitViewTransformation";
    }
}
