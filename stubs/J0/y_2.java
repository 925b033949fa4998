package J0;

/** Stand-in for Flutter's key event responder callback: told whether the Dart side handled a key event. */
public interface y_2 {
    void b(boolean handled);
}
