/*
 * Checks the success, failure and result forwarders against already-completed gms tasks. Each test
 * attaches forwarders as completion listeners and collects every delivered value in one shared
 * list, so the assertions show which forwarder received what. The last test hands the forwarder a
 * queuing executor, clears the listener, and only then runs the queued notifier.
 */
package app.task.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import org.junit.Test;

/** The forwarders hand a completed gms task on to their listener, on the executor they were given. */
public class ForwardersTest {

    /**
     * Running each Runnable on the calling thread makes every delivery finish before
     * addOnCompleteListener returns, so assertions can follow immediately.
     */
    private final Executor direct = Runnable::run;
    /**
     * A fresh instance per test, so each test starts with an empty list.
     */
    private final List<Object> delivered = new ArrayList<>();

    @Test
    public void successListenerGetsTheResultAndTheFailureListenerNothing() {
        Task<String> task = Tasks.forResult("ready");
        // The task is already complete, so each listener runs as soon as it is added.
        task.addOnCompleteListener(direct, new SuccessForwarder<String>(direct, delivered::add));
        task.addOnCompleteListener(direct, new FailureForwarder<String>(direct, delivered::add));

        // Only the success forwarder delivered anything; the failure forwarder added nothing for a
        // successful task.
        assertEquals(List.of("ready"), delivered);
    }

    @Test
    public void failureListenerGetsTheExceptionAndTheSuccessAndResultListenersNothing() {
        IllegalStateException offline = new IllegalStateException("offline");
        Task<String> task = Tasks.forException(offline);
        task.addOnCompleteListener(direct, new FailureForwarder<String>(direct, delivered::add));
        task.addOnCompleteListener(direct, new SuccessForwarder<String>(direct, delivered::add));
        task.addOnCompleteListener(direct, new ResultForwarder<String>(direct, delivered::add));

        // The exact exception instance is delivered, and the success and result forwarders add
        // nothing for a failed task.
        assertEquals(List.of(offline), delivered);
    }

    @Test
    public void resultListenerGetsTheResult() {
        Task<Integer> task = Tasks.forResult(42);
        task.addOnCompleteListener(direct, new ResultForwarder<Integer>(direct, delivered::add));

        assertEquals(List.of(42), delivered);
    }

    @Test
    public void listenerClearedBeforeItsNotifierRunsGetsNothing() {
        Queue<Runnable> queued = new ArrayDeque<>();
        // queued::add stores the notifier instead of running it, so the test can change the
        // forwarder before delivery happens.
        SuccessForwarder<String> forwarder = new SuccessForwarder<>(queued::add, delivered::add);
        Tasks.forResult("ready").addOnCompleteListener(direct, forwarder);
        // One queued runnable shows that the forwarder posted its notification to its own
        // executor, not to the one the task used.
        assertEquals(1, queued.size());

        // The listener is cleared under the forwarder's own lock.
        synchronized (forwarder.lock) {
            forwarder.listener = null;
        }
        queued.poll().run();

        // The list stays empty: once the listener is null, the notifier delivers nothing.
        assertTrue(delivered.isEmpty());
    }
}
