package com.fenvoro.lemonade;

/**
 * Redeclaring toString here does not oblige implementors, since Object already supplies one.
 */
public interface Describable
{
  @Override
  public abstract String toString();
  public static interface Marker {}
}
