// Stand-in for Play services' Feature: a named client feature (Play services are not available here).
package com.google.android.gms.common;

/**
 * Empty; Play services' Feature carries a name and a version.
 */
public class Feature {
}
