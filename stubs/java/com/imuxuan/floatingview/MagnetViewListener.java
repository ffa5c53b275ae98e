// Stand-in for FloatingView's MagnetViewListener (com.imuxuan.floatingview, not served).
package com.imuxuan.floatingview;

public interface MagnetViewListener {
    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
