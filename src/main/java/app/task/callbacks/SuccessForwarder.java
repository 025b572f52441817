package app.task.callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Forwards each successful completion to the listener on the supplied executor, but only while a
 * listener is set.
 */
final class SuccessForwarder<TResult> implements OnCompleteListener<TResult> {
    final Object lock = new Object();
    private final Executor executor;
    @Nullable
    @GuardedBy("lock")
    OnSuccessListener<? super TResult> listener;

    public SuccessForwarder(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // A failed or cancelled task produces no callback. Only the null check holds the lock.
        // execute is called outside it, and the notifier checks the listener again when it runs.
        if(!task.isSuccessful() || task.isCanceled()) {
            return;
        }
        synchronized(this.lock) {
            if(this.listener == null) {
                return;
            }
        }

        this.executor.execute(new SuccessNotifier(this, task));
    }
}
