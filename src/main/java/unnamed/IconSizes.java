/*
 * getSize and sizesCount let callers walk the sizes by index.
 */
package unnamed;

/**
 * Something that declares a list of icon sizes (page icon links, web-app manifest images).
 */
public interface IconSizes {
    IconSize getSize(int index);

    int sizesCount();
}
