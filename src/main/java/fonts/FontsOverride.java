/*
 * Uses reflection to replace the static Typeface field named by typefaceName with a font loaded
 * from the given asset path.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the default typefaces (MONOSPACE, SERIF, SANS_SERIF) by a font from the assets,
 * so views and code that use that default get the font. Any failure is only logged, so a missing
 * font never stops the app.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String typefaceName, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            // typefaceName must match a declared field name exactly. Otherwise
            // NoSuchFieldException is thrown and caught below.
            Field field = Typeface.class.getDeclaredField(typefaceName);
            field.setAccessible(true);
            // A null receiver works because the field is static.
            field.set(null, font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
