// Stand-in for Play services' OAuth Scope (Play services are not available here).
package com.google.android.gms.common.api;

/**
 * Empty; Play services' Scope wraps a scope URI string.
 */
public class Scope {
}
