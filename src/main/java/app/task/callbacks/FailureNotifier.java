/*
 * Runnable queued by FailureForwarder; when the executor runs it, it takes the forwarder's lock,
 * rechecks the listener and passes it the task's exception, so onFailure runs while that lock is
 * held.
 */
package app.task.callbacks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

final class FailureNotifier implements Runnable {
    final FailureForwarder owner;
    final Task task;

    FailureNotifier(FailureForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized(this.owner.lock) {
            if(this.owner.listener != null) {
                OnFailureListener listener = this.owner.listener;
                Exception exception = this.task.getException();
                // Preconditions.checkNotNull throws NullPointerException if the failed task has no
                // exception, so the listener never receives null.
                Preconditions.checkNotNull(exception);
                listener.onFailure(exception);
            }

        }
    }
}
