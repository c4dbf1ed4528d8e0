/*
 * Maps data savings mode names to numbers and back by their position in NAMES, so the order of the
 * array is what the stored name turns into.
 */
package unnamed;

/**
 * The data savings modes stored by name under "settings_data_savings_mode". fromName gives the
 * mode's number, or -1 for an unknown name; indexOf gives the position BrowserClient switches on
 * (0 and 1 force image compression on, 2 leaves it to the user's own setting), or -1.
 */
public final class DataSavingsModes {
    public static final String[] NAMES = {"DEFAULT", "MAXIMUM", "CUSTOM"};

    /**
     * A null name matches nothing and gives -1, because equals is called on the array entry; for
     * example "MAXIMUM" gives 1.
     */
    public static int fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any number outside 0 to 2 becomes -1; for example 2 stays 2 and 3 gives -1.
     */
    public static int indexOf(int mode) {
        return mode >= 0 && mode < NAMES.length ? mode : -1;
    }
}
