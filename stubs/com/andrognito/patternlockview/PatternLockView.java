// Stand-in for the pattern lock library's view (not served in a form that fits): a 3x3 grid of
// dots joined by touch; called members only.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    /**
     * The grid is fixed at 3, and onDraw's colours are fixed too, because this view reads nothing
     * from its layout attributes. The library's PatternLockView takes its dot count and state
     * colours from those attributes.
     */
    public static final int SIZE = 3;

    public @interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    public static class Dot {
        public final int row;
        public final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final Dot[] dots = new Dot[SIZE * SIZE];
    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < dots.length; i++) dots[i] = new Dot(i / SIZE, i % SIZE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        viewMode = PatternViewMode.CORRECT;
        for (PatternLockViewListener listener : listeners) listener.onCleared();
        invalidate();
    }

    private float centerX(Dot dot) {
        return (dot.column + 0.5f) * getWidth() / SIZE;
    }

    private float centerY(Dot dot) {
        return (dot.row + 0.5f) * getHeight() / SIZE;
    }

    private Dot hit(float x, float y) {
        float radius = 0.35f * Math.min(getWidth(), getHeight()) / SIZE;
        for (Dot dot : dots) {
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) < radius) return dot;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener listener : listeners) listener.onStarted();
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                Dot dot = hit(event.getX(), event.getY());
                if (dot != null && !pattern.contains(dot)) {
                    pattern.add(dot);
                    for (PatternLockViewListener listener : listeners) listener.onProgress(new ArrayList<>(pattern));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) listener.onComplete(new ArrayList<>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int selected = viewMode == PatternViewMode.WRONG ? 0xFFFF5252 : 0xFFFFFFFF;
        float radius = 0.1f * Math.min(getWidth(), getHeight()) / SIZE;
        paint.setColor(selected);
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (Dot dot : dots) {
            paint.setColor(pattern.contains(dot) ? selected : 0x80FFFFFF);
            canvas.drawCircle(centerX(dot), centerY(dot), radius, paint);
        }
    }
}
