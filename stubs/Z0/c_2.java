package Z0;

import android.view.View;

/** Stand-in for Flutter's view test, used when the engine looks for a view of given types. */
public interface c_2 {
    boolean b(View view);
}
