// Stand-in for Play services' IAccountAccessor: sign-in is not available here.
package com.google.android.gms.common.internal;

public interface IAccountAccessor {
}
