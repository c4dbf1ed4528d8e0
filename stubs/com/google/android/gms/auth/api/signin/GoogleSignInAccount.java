// Stand-in for Play services' GoogleSignInAccount: sign-in is not available in this build.
package com.google.android.gms.auth.api.signin;

/**
 * Empty; Play services' account has id, email and token getters.
 */
public class GoogleSignInAccount {
}
