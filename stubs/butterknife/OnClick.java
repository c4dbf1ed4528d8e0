// Stand-in for butterknife's OnClick: marks a method called when the views with the given ids are clicked.
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /**
     * No default here, so ids must always be given; butterknife defaults this to View.NO_ID.
     */
    int[] value();
}
