/*
 * Finds a drawable's resource id by name; getIdentifier returns 0 when nothing matches.
 */
package unnamed;

import android.content.Context;

public final class ResourceHelper {

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
