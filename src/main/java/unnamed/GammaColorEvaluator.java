/*
 * Blends two ARGB colors for animators by converting each RGB channel to linear light with gamma
 * 2.2, interpolating there and converting back with exponent 1/2.2. This keeps midpoints brighter
 * than a plain channel average, while alpha is interpolated linearly.
 */
package unnamed;

import android.animation.TypeEvaluator;

public final class GammaColorEvaluator implements TypeEvaluator {
    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        int startColor = (Integer) startValue;
        float startAlpha = ((startColor >> 24) & 0xFF) / 255.0f;
        int endColor = (Integer) endValue;
        float startRed = ((float) Math.pow(((startColor >> 16) & 0xFF) / 255.0f, 2.2d));
        float startGreen = ((float) Math.pow(((startColor >> 8) & 0xFF) / 255.0f, 2.2d));
        float startBlue = ((float) Math.pow((startColor & 0xFF) / 255.0f, 2.2d));
        float endRed = ((float) Math.pow(((endColor >> 16) & 0xFF) / 255.0f, 2.2d));
        float endGreen = ((float) Math.pow(((endColor >> 8) & 0xFF) / 255.0f, 2.2d));
        float endBlue = ((float) Math.pow((endColor & 0xFF) / 255.0f, 2.2d));
        // Example: black to white at fraction 0.5 gives linear 0.5, and 0.5^(1/2.2) ≈ 0.7297 times
        // 255 ≈ 186, so the result is 0xFFBABABA instead of 0xFF808080.
        float red = ((float) Math.pow((endRed - startRed) * fraction + startRed, 0.45454545454545453d)) * 255.0f;
        float green = ((float) Math.pow((endGreen - startGreen) * fraction + startGreen, 0.45454545454545453d)) * 255.0f;
        float blue = ((float) Math.pow((endBlue - startBlue) * fraction + startBlue, 0.45454545454545453d)) * 255.0f;
        int alpha = Math.round(((((endColor >> 24) & 0xFF) / 255.0f - startAlpha) * fraction + startAlpha) * 255.0f) << 24;

        return Math.round(red) << 16 | alpha | Math.round(green) << 8 | Math.round(blue);
    }
}
