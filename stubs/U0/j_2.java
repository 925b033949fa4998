package U0;

/** Stand-in for Flutter's MethodCallHandler: takes a call from the Dart side. */
public interface j_2 {
    void onMethodCall(i call, k_2 result);
}
