package U0;

/** Stand-in for Flutter's MethodCall (the engine is not part of this app): a = method, b = arguments. */
public final class i {
    public final String a;
    public final Object b;

    public i(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
