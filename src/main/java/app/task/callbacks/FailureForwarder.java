/*
 * Completion listener that forwards only failures: when a task ends unsuccessfully without being
 * cancelled, and a failure listener is set, it queues a FailureNotifier on the executor.
 */
package app.task.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class FailureForwarder<TResult> implements OnCompleteListener<TResult> {
    final Object lock = new Object();
    private final Executor executor;
    @Nullable
    @GuardedBy("lock")
    OnFailureListener listener;

    public FailureForwarder(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Success and cancellation produce no callback; the lock covers only the null check, and
        // execute is called after releasing it, which is why FailureNotifier checks the listener
        // again.
        if(!task.isSuccessful() && !task.isCanceled()) {
            synchronized(this.lock) {
                if(this.listener == null) {
                    return;
                }
            }

            this.executor.execute(new FailureNotifier(this, task));
        }

    }
}
