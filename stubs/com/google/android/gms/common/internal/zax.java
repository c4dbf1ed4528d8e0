// Stand-in for Play services' SignInButtonConfig (obfuscated name zax): written into the creator call.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no CREATOR field, unlike Play services' Parcelable class, so it can't be read back from a
 * parcel.
 */
public class zax implements Parcelable {
    public final int buttonSize;
    public final int colorScheme;

    public zax(int buttonSize, int colorScheme) {
        this.buttonSize = buttonSize;
        this.colorScheme = colorScheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(buttonSize);
        dest.writeInt(colorScheme);
    }
}
