// Stand-in for the pattern-locker library's PatternIndicatorView: a small copy of a pattern, nine
// dots with the hit ones filled (red when it is an error).
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the pattern passed to updateState in fixed colors, ignoring the custom styling XML
 * attributes that the library's indicator reads.
 */
public class PatternIndicatorView extends View {
    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isError;

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateState(List<Integer> hitList, boolean isError) {
        this.hitList.clear();
        this.hitList.addAll(hitList);
        this.isError = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        paint.setStrokeWidth(cell / 15f);
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setColor(hit ? (isError ? Color.RED : Color.parseColor("#1E88E5")) : Color.GRAY);
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell * 0.25f, paint);
        }
    }
}
