// Stand-in for the pattern-locker library's PatternLockerView: a 3x3 grid the user draws on. The hit
// cells (0 to 8, row by row) go in order to the listener. updateStatus(isError) shows the pattern as
// wrong (red) or right, clearHitState() clears it. No input while disabled.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws in fixed blue, red and gray and reads none of the custom XML attributes that the library's
 * PatternLockerView uses for its colors and behavior.
 */
public class PatternLockerView extends View {
    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isError;
    private OnPatternChangeListener listener;

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    public void clearHitState() {
        hitList.clear();
        isError = false;
        invalidate();
        if (listener != null) listener.onClear(this);
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hitList.clear();
                isError = false;
                if (listener != null) listener.onStart(this);
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Unlike the library, which can clear the pattern by itself after a delay when
                // auto-clean is on, this stub keeps the drawn pattern until clearHitState is
                // called.
                if (!hitList.isEmpty() && listener != null) listener.onComplete(this, new ArrayList<>(hitList));
                break;
        }
        invalidate();
        return true;
    }

    private void addHit(float x, float y) {
        float cell = cell();
        for (int i = 0; i < 9; i++) {
            float dx = x - (i % 3 + 0.5f) * cell;
            float dy = y - (i / 3 + 0.5f) * cell;
            if (dx * dx + dy * dy < cell * cell * 0.09f && !hitList.contains(i)) {
                hitList.add(i);
                if (listener != null) listener.onChange(this, new ArrayList<>(hitList));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        int color = isError ? Color.RED : Color.parseColor("#1E88E5");
        paint.setStrokeWidth(cell / 20f);
        paint.setColor(color);
        for (int k = 1; k < hitList.size(); k++) {
            int from = hitList.get(k - 1);
            int to = hitList.get(k);
            canvas.drawLine((from % 3 + 0.5f) * cell, (from / 3 + 0.5f) * cell,
                    (to % 3 + 0.5f) * cell, (to / 3 + 0.5f) * cell, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setColor(hit ? color : Color.GRAY);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell * (hit ? 0.2f : 0.1f), paint);
        }
    }
}
