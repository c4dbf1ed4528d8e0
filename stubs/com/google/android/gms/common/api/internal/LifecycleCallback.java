// Stand-in for Play services' LifecycleCallback: a helper tied to an activity's lifecycle (Play services are not available here).
package com.google.android.gms.common.api.internal;

public abstract class LifecycleCallback {
}
