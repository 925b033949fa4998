package threading;

import java.util.concurrent.Executors;

import support.Closer;

public final class ExecutorHolder extends Closer {
    public static volatile ExecutorHolder instance;
    public final Object lock;

    // Kind 1 owns the worker pool; any other kind wraps a new kind-1 holder.
    public ExecutorHolder(int kind) {
        // Only kind 1 ends the recursion, so any other kind nests exactly one level deep.
        switch (kind) {
            case 1:
                lock = new Object();
                Executors.newFixedThreadPool(4, new WorkerThreadFactory());
                return;
            default:
                lock = new ExecutorHolder(1);
                return;
        }
    }
}
