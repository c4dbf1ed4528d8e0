// Stand-in for Chromium's generated JNI proxy class J.N: the engine's natives that the app calls by
// their generated names (signatures taken from the call sites).
package J;

public final class N {
    public static native void MTa4Kc8F(long nativeViewPtr);

    public static native void MkUMP3Qb(long nativeViewPtr, long nativePage);

    public static native void Ms9i09mf(Object caller, long nativePointer);
}
