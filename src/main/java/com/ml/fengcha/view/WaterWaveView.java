/*
 * Draws a circle outline holding a fill whose surface rises with progress, from empty at 0 to full
 * at 100, with the percentage centred in it. setProgress clamps and asks for a redraw; onDraw
 * rebuilds the clip and wave paths each time, so the surface stays still between redraws.
 */
package com.ml.fengcha.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with water up to the progress (0 to 100), its percentage in the middle.
 */
public class WaterWaveView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progress;

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = Color.parseColor("#00c5a9");
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(color);
        wavePaint.setColor(color);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, e.g. 150 stores 100 and -5 stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Two pixels in, half the 4 px stroke, so the border is not cut at the view's edge.
        float radius = size / 2 - 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float top = cy - radius;
        // Water level in pixels, e.g. a 200 px square gives radius 98, and progress 25 puts the
        // level 196 * 75 / 100 = 147 px below the circle's top.
        float level = top + 2 * radius * (100 - progress) / 100f;

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle trims the wave's straight sides and bottom to the round shape;
        // save and restore keep the border and text unclipped.
        canvas.clipPath(clipPath);
        wavePath.reset();
        wavePath.moveTo(cx - radius, level);
        float waveLength = radius;
        // Each pass draws one wavelength, as wide as the radius, as a crest then a trough of
        // height radius/12, so the loop runs twice and covers the diameter.
        for (float x = cx - radius; x < cx + radius; x += waveLength) {
            wavePath.rQuadTo(waveLength / 4, -radius / 12, waveLength / 2, 0);
            wavePath.rQuadTo(waveLength / 4, radius / 12, waveLength / 2, 0);
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.lineTo(cx - radius, cy + radius);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, borderPaint);
        textPaint.setTextSize(size / 5);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
