package dns.hosts.server.change.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An eyelid over an eye: while loading it closes and opens, drawn as a filled rect from the top
 * that covers the given fraction of the view. With fromFull it starts closed.
 */
public class EyelidView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fromFull;
    private float covered;
    private ValueAnimator animator;

    public EyelidView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFromFull(boolean fromFull) {
        this.fromFull = fromFull;
        covered = fromFull ? 1f : 0f;
        invalidate();
    }

    public void startLoading() {
        if (animator == null) {
            // One cycle of 2000 ms, the same as the splash's mouse turn.
            animator = ValueAnimator.ofFloat(0f, 1f, 0f);
            animator.setDuration(2000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                covered = fromFull ? 1f - value : value;
                invalidate();
            });
        }
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) animator.cancel();
    }

    public void restartAnimation() {
        if (animator != null && animator.isStarted()) animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight() * covered, paint);
    }
}
