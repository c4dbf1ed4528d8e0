package com.fenvoro.lemonade;

/**
 * Redeclaring toString here does not oblige implementors, since Object already supplies one.
 */
public interface Describable
{
  @Override
  public abstract String toString();
  public static interface Marker {}
  /** A holder of a page, such as its tab, that the page reports back to. */
  public static interface Listener {}
}
