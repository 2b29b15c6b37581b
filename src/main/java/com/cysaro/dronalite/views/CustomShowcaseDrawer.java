/*
 * Draws the showcase overlay into a bitmap buffer, then copies that buffer to a canvas. erase
 * fills the buffer with the background colour, drawShowcase clears a circle at the showcased point
 * and strokes an outline around it, and drawToCanvas copies the result. On each redraw, erase must
 * come before drawShowcase, or holes cleared earlier stay clear. The radius and outline width
 * scale with screen density.
 */
package com.cysaro.dronalite.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Draws the training overlay: the background colour over the whole screen with a clear circle
 * around the showcased view, outlined in the showcase colour.
 */
public class CustomShowcaseDrawer implements ShowcaseDrawer {

    private final float radius;
    private final float outlineWidth;
    private final Paint erasePaint;
    private final Paint outlinePaint;
    private final Paint bitmapPaint;
    private int backgroundColour = Color.argb(180, 0, 0, 0);

    public CustomShowcaseDrawer(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // At density 2 this is a 96 px radius, so the showcase is 192 px wide and tall.
        radius = 48 * density;
        outlineWidth = 2 * density;

        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setColor(0xFFFFFF);
        erasePaint.setAlpha(0);
        // CLEAR mode makes the covered pixels transparent whatever the colour, so the circle
        // becomes a hole.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setColor(Color.WHITE);

        bitmapPaint = new Paint();
    }

    @Override
    public void setShowcaseColour(int color) {
        outlinePaint.setColor(color);
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        Canvas canvas = new Canvas(buffer);
        // scaleMultiplier changes only the drawn circle; the size getters and getBlockedRadius
        // keep the unscaled radius.
        float r = radius * scaleMultiplier;
        canvas.drawCircle(x, y, r, erasePaint);
        // The stroke is centred on its path. With r = 96 and a 4 px width, it is centred at 98 and
        // spans 96 to 100, so its inner edge meets the hole.
        canvas.drawCircle(x, y, r + outlineWidth / 2, outlinePaint);
    }

    @Override
    public int getShowcaseWidth() {
        return (int) (radius * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (radius * 2);
    }

    @Override
    public float getBlockedRadius() {
        return radius;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        this.backgroundColour = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColour);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, bitmapPaint);
    }
}
