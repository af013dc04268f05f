/*
 * Checks FutureTaskRunner. On its own thread it submits a waiting task to an ITaskManager and
 * keeps that task indeterminate while a Future runs. It ends the task with workload 0 whether the
 * Future completes, fails or is cancelled, or the wait is interrupted. submitted::add serves as
 * the manager; a CopyOnWriteArrayList is used because runner threads write it while the test
 * thread reads it.
 */
package de.telranix.pasw.tasks.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.telranix.pasw.tasks.Task;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class FutureTaskRunnerTest {

    private final List<Task> submitted = new CopyOnWriteArrayList<>();

    private Thread start(CompletableFuture<?> future) throws InterruptedException {
        return start(new FutureTaskRunner(future, "Wait", "waiting", submitted::add));
    }

    /**
     * Starts the thread and polls every 10 ms, with no time limit, until one more task has been
     * submitted, so callers read the task only after it exists.
     */
    private Thread start(Runnable runner) throws InterruptedException {
        int before = submitted.size();
        Thread thread = new Thread(runner);
        thread.start();
        while (submitted.size() == before) {
            Thread.sleep(10);
        }
        return thread;
    }

    @Test
    public void aWaitingTaskIsIndeterminateUntilTheFutureIsDone() throws InterruptedException {
        CompletableFuture<String> future = new CompletableFuture<>();
        Thread thread = start(future);
        Task task = submitted.get(0);
        assertEquals("Wait", task.getName());
        assertEquals("waiting", task.getAction());
        assertEquals(-1, task.getWorkload());
        assertFalse(task.isFinished());
        future.complete("done");
        // The join is limited to five seconds; if the runner hangs, the assertions below fail
        // instead of blocking the build.
        thread.join(TimeUnit.SECONDS.toMillis(5));
        assertEquals(1, submitted.size());
        // Workload 0 with nothing done counts as finished, as TaskProgressTest shows.
        assertEquals(0, task.getWorkload());
    }

    @Test
    public void aFailedOrCancelledFutureEndsTheTaskToo() throws InterruptedException {
        CompletableFuture<String> failed = new CompletableFuture<>();
        CompletableFuture<String> cancelled = new CompletableFuture<>();
        Thread first = start(failed);
        // The Future's exception is not expected to escape; the task is still ended with workload
        // 0.
        failed.completeExceptionally(new IllegalStateException("device gone"));
        first.join(TimeUnit.SECONDS.toMillis(5));
        Thread second = start(cancelled);
        cancelled.cancel(true);
        second.join(TimeUnit.SECONDS.toMillis(5));
        assertEquals(2, submitted.size());
        assertEquals(0, submitted.get(0).getWorkload());
        assertEquals(0, submitted.get(1).getWorkload());
    }

    @Test
    public void anInterruptedWaitKeepsTheThreadInterrupted() throws InterruptedException {
        // The runner is built here so the wrapping lambda can call run and then read the same
        // thread's interrupt flag.
        FutureTaskRunner runner = new FutureTaskRunner(new CompletableFuture<>(), "Wait", "waiting",
                submitted::add);
        AtomicBoolean interrupted = new AtomicBoolean();
        // The interrupt comes only after submission, so the thread is already waiting on a Future
        // that never completes.
        Thread thread = start(() -> {
            runner.run();
            // Read on the runner's own thread after run returns, so it shows whether the runner
            // kept the interrupt status after its wait was interrupted.
            interrupted.set(Thread.currentThread().isInterrupted());
        });
        thread.interrupt();
        thread.join(TimeUnit.SECONDS.toMillis(5));
        assertTrue(interrupted.get());
        assertEquals(0, submitted.get(0).getWorkload());
    }
}
