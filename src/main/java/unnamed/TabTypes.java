/*
 * resolve ignores the activity and asks LemonUtilities.isIncognito(), so at a given moment every
 * caller gets the same answer.
 */
package unnamed;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * The tab type a page is made with: 0 for a normal tab, 2 for a private one.
 */
public final class TabTypes {
    public static int resolve(SingleTabActivity activity) {
        return LemonUtilities.isIncognito() ? 2 : 0;
    }
}
