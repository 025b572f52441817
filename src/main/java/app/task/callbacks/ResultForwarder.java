package app.task.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Forwards each successful completion to the listener on the supplied executor, but only while a
 * listener is set; its notifier hands on the task's result rather than the task.
 */
final class ResultForwarder<TResult> implements OnCompleteListener<TResult> {
    final Object lock = new Object();
    private final Executor executor;
    @Nullable
    @GuardedBy("lock")
    OnSuccessListener<? super TResult> listener;

    public ResultForwarder(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Only a successful task has a result to hand on.
        if(!task.isSuccessful()) {
            return;
        }
        synchronized(this.lock) {
            if(this.listener == null) {
                return;
            }
        }

        this.executor.execute(new ResultNotifier(this, task));
    }
}
