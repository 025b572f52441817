package app.task.callbacks;

import com.google.android.gms.tasks.Task;

/**
 * Runnable handed to the forwarder's executor; it delivers one successful task's result to
 * whatever listener is set when it actually runs.
 */
final class SuccessNotifier implements Runnable {
    final SuccessForwarder owner;
    final Task task;

    SuccessNotifier(SuccessForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        // The listener is read again under the owner's lock because it can change between
        // scheduling and running. The callback also runs while that lock is held.
        synchronized(this.owner.lock) {
            if(this.owner.listener != null) {
                this.owner.listener.onSuccess(this.task.getResult());
            }

        }
    }
}
