// Stand-in for the pattern-locker library's pattern-changed listener (obfuscated name n):
// a(view) drawing starts, a(view, hits) a cell was added, b(view, hits) released, b(view) cleared.
package com.github.ihsg.patternlocker;

import java.util.List;

public interface n {
    void a(PatternLockerView view);

    void a(PatternLockerView view, List<Integer> hitIndexList);

    void b(PatternLockerView view);

    void b(PatternLockerView view, List<Integer> hitIndexList);
}
