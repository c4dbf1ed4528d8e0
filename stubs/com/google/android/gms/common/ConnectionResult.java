// Stand-in for Play services' ConnectionResult: Play services are not available in this build.
package com.google.android.gms.common;

/**
 * Empty; Play services' result carries an error code and a resolution.
 */
public class ConnectionResult {
}
