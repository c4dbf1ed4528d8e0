// Stand-in for Play Billing's shaded protobuf ExtensionSchemaLite (obfuscated name b).
package com.google.android.gms.internal.play_billing;

import unnamed.ExtensionHandler;

public final class b implements ExtensionHandler {
}
