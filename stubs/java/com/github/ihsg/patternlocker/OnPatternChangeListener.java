// Stand-in for the pattern-locker library's pattern-change listener: onStart when drawing starts,
// onChange when a cell is added, onComplete when released, onClear when cleared.
package com.github.ihsg.patternlocker;

import java.util.List;

public interface OnPatternChangeListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);
}
