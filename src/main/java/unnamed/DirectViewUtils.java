/*
 * Implements the BaseViewUtils operations by calling the View method of the same name directly.
 * This covers transition alpha and visibility, matrix transforms between local and global
 * coordinates, and setting all four bounds in one call. Each override only forwards its arguments
 * and adds no checks of its own.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

public final class DirectViewUtils extends BaseViewUtils {
    @Override
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }
}
