// Stand-in for androidx.transition's ViewUtilsBase: the View operations a platform version provides.
package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * Every method is abstract here; androidx's ViewUtilsBase gives each a body.
 */
public abstract class BaseViewUtils {
    public abstract float getTransitionAlpha(View view);

    public abstract void setTransitionAlpha(View view, float alpha);

    public abstract void transformMatrixToGlobal(View view, Matrix matrix);

    public abstract void transformMatrixToLocal(View view, Matrix matrix);

    public abstract void setLeftTopRightBottom(View view, int left, int top, int right, int bottom);

    public abstract void setTransitionVisibility(View view, int visibility);
}
