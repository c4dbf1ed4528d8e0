// Stand-in for RxJava 1's RxJavaHooks: optional global hooks, all unset (null) until assigned.
package unnamed;

public final class Hooks {
    public static volatile CreateHook onCreate;
    public static volatile StartHook onStart;
    public static volatile ReturnHook onReturn;
    public static volatile ErrorHook onError;
    public static volatile OperatorHook onLift;
}
