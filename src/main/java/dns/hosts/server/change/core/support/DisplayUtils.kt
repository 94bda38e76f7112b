/*
 * Converts density-independent sizes to pixels using the screen's density, and reads the default
 * display's size in pixels, choosing the size API by SDK level.
 */
package dns.hosts.server.change.core.support

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

/**
 * Different method to calculate layouts.
 */
class DisplayUtils {
    companion object {
        private fun isApiLevelAtLeast(level: Int): Boolean {
            return Build.VERSION.SDK_INT >= level
        }

        /**
         * Convert dp to pixel.
         */
        fun dpToPx(dp: Float, context: Context): Float {
            val resources = context.resources
            // 160 dpi is the baseline density. At 480 dpi the factor is 3, so 16 dp becomes 48 px.
            return dp * (resources.displayMetrics.densityDpi / 160f)
        }

        /**
         * Convert dp to pixel, rounded to the nearest integer.
         */
        fun dpToPxRounded(dp: Float, context: Context): Int {
            // Math.round on a Float rounds a half upward, so 2.5 px becomes 3.
            return Math.round(dpToPx(dp, context))
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        fun getScreenSize(context: Context): Point {
            val size = Point()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            if (isApiLevelAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2)) {
                // On older releases the index assignment below calls Point.set(width, height),
                // filling x and y in one step.
                display.getSize(size)
            } else {
                // Deprecated method, required for backwards compatibility
                @Suppress("DEPRECATION")
                size[display.width] = display.height
            }
            return size
        }
    }

}
