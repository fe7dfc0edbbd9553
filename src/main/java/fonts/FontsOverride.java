package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Replaces one of the default typefaces (MONOSPACE, SERIF, SANS_SERIF) by a font from the assets.
 * Where the static field cannot be written, the font goes into the system font map under the
 * family name ("serif", "sans-serif", "monospace"), which views naming that family read. Any
 * failure is only logged, so a missing font never stops the app.
 */
public final class FontsOverride {

    public static void setDefaultFont(Context context, String typefaceName, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            try {
                Field field = Typeface.class.getDeclaredField(typefaceName);
                field.setAccessible(true);
                field.set(null, font);
            } catch (IllegalAccessException e) {
                Field mapField = Typeface.class.getDeclaredField("sSystemFontMap");
                mapField.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<String, Typeface> fonts = (Map<String, Typeface>) mapField.get(null);
                fonts.put(typefaceName.toLowerCase().replace('_', '-'), font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
