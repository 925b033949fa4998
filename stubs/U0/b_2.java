package U0;

/** Stand-in for Flutter's BasicMessageChannel.Reply: the Dart side's reply to a message. */
public interface b_2 {
    void w(Object reply);
}
