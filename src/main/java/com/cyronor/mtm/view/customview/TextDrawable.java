/*
 * Draws a filled rounded rectangle, an optional inset border in a darker shade of the fill, and
 * white text centred on it. The Builder only collects border width and corner radius; build then
 * fixes text and colour into a new drawable, so one configured builder can make many drawables.
 */
package com.cyronor.mtm.view.customview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle of one colour, with a darker border, and a text centred on it.
 */
public class TextDrawable extends Drawable {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int border;
    private final int radius;

    private TextDrawable(Builder builder, String text, int color) {
        this.text = text;
        this.border = builder.border;
        this.radius = builder.radius;
        fillPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(border);
        // Each channel is scaled by 0.8 and truncated, so red 200 becomes 160; Color.rgb makes the
        // border fully opaque until setAlpha changes it.
        borderPaint.setColor(Color.rgb((int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f),
                (int) (Color.blue(color) * 0.8f)));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        if (border > 0) {
            // Insetting by half the stroke width keeps the whole stroke inside the bounds, since a
            // stroke is centred on its path.
            rect.inset(border / 2f, border / 2f);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        // The text size is half the smaller side of the possibly inset rect: bounds of 100x60 with
        // border 4 give 96x56, so the size is 28.
        textPaint.setTextSize(Math.min(rect.width(), rect.height()) / 2);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the middle of the glyphs sits on centerY.
        canvas.drawText(text, rect.centerX(), rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public static class Builder implements IBuilder {
        private int border;
        private int radius;

        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int thickness) {
            this.border = thickness;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Returns the narrower IBuilder type, so only build can follow roundRect in a call chain.
         */
        public IBuilder roundRect(int radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            return new TextDrawable(this, text, color);
        }
    }
}
