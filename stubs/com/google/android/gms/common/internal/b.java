// Stand-in for Play services' IAccountAccessor (obfuscated name b): sign-in is not available here.
package com.google.android.gms.common.internal;

public interface b {
}
