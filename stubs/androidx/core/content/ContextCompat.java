/*
 * Stand-in for AndroidX Core's ContextCompat, which no registry reachable here serves: only the
 * member the app calls.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Build;

public class ContextCompat {

    // 色リソースの値
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) return context.getColor(id);
        return context.getResources().getColor(id);
    }
}
