// Stand-in for the pattern lock library's helper (not served in a form that fits): a pattern as
// the digits of its dots, row by row from 0 at the top left.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;
import java.util.List;

public final class PatternLockUtils {
    private PatternLockUtils() {
    }

    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) return "";
        StringBuilder text = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            text.append(dot.row * PatternLockView.SIZE + dot.column);
        }
        return text.toString();
    }
}
