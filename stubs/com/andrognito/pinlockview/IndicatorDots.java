// Stand-in for the pin lock library's indicator (not served in a form that fits): a row of dots,
// one filled for each digit typed.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot size and spacing are fixed here, while the library's IndicatorDots reads its dot
     * diameter and spacing from layout attributes.
     */
    private final float dotSize = 16 * getResources().getDisplayMetrics().density;
    private int pinLength = PinLockView.PIN_LENGTH;
    private int filled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(dotSize / 8);
    }

    void update(int typed, int length) {
        filled = typed;
        pinLength = length;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (dotSize * (2 * pinLength - 1)), (int) dotSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2 - paint.getStrokeWidth();
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(dotSize / 2 + 2 * i * dotSize, dotSize / 2, radius, paint);
        }
    }
}
