package unnamed;

import android.animation.TypeEvaluator;

/**
 * Blends ARGB colors in linear light: each channel is raised to 2.2, mixed, then raised to 1/2.2.
 * Alpha is mixed directly.
 */
public final class GammaColorEvaluator implements TypeEvaluator {
    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    @Override
    public final Object evaluate(float f, Object obj, Object obj2) {
        int i = (Integer) obj;
        float startAlpha = ((i >> 24) & 0xFF) / 255.0f;
        int i2 = (Integer) obj2;
        float pow = ((float) Math.pow(((i >> 16) & 0xFF) / 255.0f, 2.2d));
        float pow2 = ((float) Math.pow(((i >> 8) & 0xFF) / 255.0f, 2.2d));
        float pow3 = ((float) Math.pow((i & 0xFF) / 255.0f, 2.2d));
        float pow5 = ((float) Math.pow(((i2 >> 16) & 0xFF) / 255.0f, 2.2d));
        float pow6 = ((float) Math.pow(((i2 >> 8) & 0xFF) / 255.0f, 2.2d));
        float pow7 = ((float) Math.pow((i2 & 0xFF) / 255.0f, 2.2d));
        // Halfway from black to white gives 0.5^(1/2.2) * 255, about 186 rather than 128.
        float red = ((float) Math.pow((pow5 - pow) * f + pow, 0.45454545454545453d)) * 255.0f;
        float green = ((float) Math.pow((pow6 - pow2) * f + pow2, 0.45454545454545453d)) * 255.0f;
        float blue = ((float) Math.pow((pow7 - pow3) * f + pow3, 0.45454545454545453d)) * 255.0f;
        int alpha = Math.round(((((i2 >> 24) & 0xFF) / 255.0f - startAlpha) * f + startAlpha) * 255.0f) << 24;

        // Each channel is rounded back to 0..255 before being shifted into place.
        return Math.round(red) << 16 | alpha | Math.round(green) << 8 | Math.round(blue);
    }
}
