// Stand-in for the pin lock library's pad (not served in a form that fits): a digit pad that
// completes when PIN_LENGTH digits are typed; called members only.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    /**
     * The PIN length is fixed at 4 here, while the library's PinLockView takes it from a layout
     * attribute.
     */
    static final int PIN_LENGTH = 4;
    private static final String KEYS = "123456789 0<";
    private final StringBuilder pin = new StringBuilder();
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final char key = KEYS.charAt(i);
            Button button = new Button(context);
            button.setText(key == '<' ? "Del" : String.valueOf(key));
            button.setEnabled(key != ' ');
            button.setOnClickListener(v -> onKey(key));
            row.addView(button);
        }
    }

    private void onKey(char key) {
        if (key == '<') {
            if (pin.length() > 0) pin.setLength(pin.length() - 1);
        } else if (pin.length() < PIN_LENGTH) {
            pin.append(key);
        } else {
            return;
        }
        updateDots();
        if (listener == null) return;
        if (pin.length() == 0) {
            listener.onEmpty();
        } else {
            listener.onPinChange(pin.length(), pin.toString());
            if (pin.length() == PIN_LENGTH) listener.onComplete(pin.toString());
        }
    }

    private void updateDots() {
        if (indicatorDots != null) indicatorDots.update(pin.length(), PIN_LENGTH);
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        updateDots();
    }

    public void resetPinLockView() {
        pin.setLength(0);
        updateDots();
    }
}
