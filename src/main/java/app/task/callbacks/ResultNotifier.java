/*
 * Runnable that, holding the owner's lock, passes the task's result to the owner's listener
 * through onSuccess, and does nothing if no listener is set when it runs.
 */
package app.task.callbacks;

import com.google.android.gms.tasks.Task;

final class ResultNotifier implements Runnable {
    final ResultForwarder owner;
    final Task task;

    ResultNotifier(ResultForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized(this.owner.lock) {
            if(this.owner.listener != null) {
                this.owner.listener.onSuccess(this.task.getResult());
            }

        }
    }
}
