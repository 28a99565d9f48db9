/*
 * Replaces a range of text with a rounded tag that draws its own label. getSize tells the layout
 * how much width to reserve, and draw paints the coloured background and the white text in that
 * space. Padding and corner radius are both 4dp, computed from the display density when the span
 * is constructed.
 */
package com.evrovel.fengzhan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * Draws a template placeholder as a rounded tag: the text in white on the given colour.
 */
public class MySpan extends ReplacementSpan {
    private final int color;
    private final String text;
    private final float padding;
    private final float radius;

    public MySpan(Context context, int colorResId, String text) {
        // The colour resource is resolved once here, so draw works with a plain colour value.
        this.color = ContextCompat.getColor(context, colorResId);
        this.text = text;
        float density = context.getResources().getDisplayMetrics().density;
        this.padding = 4 * density;
        this.radius = 4 * density;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Copying the paint's own metrics into fm keeps the line height the same as for normal
            // text, so the tag does not change line spacing.
            paint.getFontMetricsInt(fm);
        }
        // The reserved width is the tag text plus padding on both sides; the width of the replaced
        // characters plays no part.
        return Math.round(paint.measureText(text) + 2 * padding);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        // The paint is shared with the surrounding text, so its colour and style are saved here
        // and restored at the end.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float width = paint.measureText(text) + 2 * padding;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The rectangle spans the font's ascent to descent around baseline y, so it matches the
        // text height rather than the full line from top to bottom.
        RectF rect = new RectF(x, y + metrics.ascent, x + width, y + metrics.descent);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The label starts after the left padding, on the same baseline as the surrounding text.
        canvas.drawText(text, x + padding, y, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
