/*
 * Checks how cancelling a Task reaches its DefaultCancelRunner, its property listeners and the
 * NetBeans progress UI. Each test builds its own task. The last test finds the task's handle in
 * the progress UI's model by its display name and cancels it from there, so that path is covered
 * as well as a direct call.
 */
package de.telranix.pasw.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.telranix.pasw.tasks.util.DefaultCancelRunner;

import java.util.List;

import org.junit.Test;
import org.netbeans.modules.progress.spi.Controller;
import org.netbeans.modules.progress.spi.InternalHandle;

public class TaskCancelTest {

    @Test
    public void cancelRunsTheRunnerAndTellsListeners() {
        DefaultCancelRunner runner = new DefaultCancelRunner();
        Task task = new Task("Read", runner);
        task.setWorkload(10);
        // The recorder is added after setWorkload, so the workload event is not counted and only
        // what cancel fires remains.
        List<String> events = TaskProgressTest.events(task);
        assertTrue(task.isCancelable());
        task.cancel();
        assertTrue(runner.isCanceled());
        assertTrue(task.isCanceled());
        assertTrue(task.isFinished());
        // Cancel is expected to fire exactly one event, PROPERTY_CANCEL, and no workload or
        // workdone event.
        assertEquals(List.of(Task.PROPERTY_CANCEL), events);
    }

    @Test
    public void finishCancelsToo() {
        DefaultCancelRunner runner = new DefaultCancelRunner();
        Task task = new Task("Read", runner);
        // The task's workload is never set, so finish runs on an empty task and is still expected
        // to cancel the runner.
        task.finish();
        assertTrue(runner.isCanceled());
        assertTrue(task.isCanceled());
    }

    @Test
    public void aTaskWithoutRunnerIsNotCancelable() {
        // Without a runner the task reports itself as not cancelable, yet cancel still marks it
        // canceled.
        Task task = new Task("Wait", null);
        assertFalse(task.isCancelable());
        task.cancel();
        assertTrue(task.isCanceled());
    }

    @Test
    public void aCancelFromTheProgressUiCancelsTheTask() throws InterruptedException {
        DefaultCancelRunner runner = new DefaultCancelRunner();
        Task task = new Task("Upload", runner);
        task.setSource("D7");
        task.setWorkload(100);
        // The progress UI shows a handle only after its initial delay.
        InternalHandle handle = null;
        // The wait is bounded to 100 rounds of 50 ms, roughly five seconds, after which the
        // assertNotNull below fails.
        for (int wait = 0; handle == null && wait < 100; wait++) {
            Thread.sleep(50);
            for (InternalHandle candidate : Controller.getDefault().getModel().getHandles()) {
                // The display name is expected to be the name followed by the source in brackets,
                // so "Upload" and "D7" give "Upload[D7]"; without setSource the match would fail.
                if ("Upload[D7]".equals(candidate.getDisplayName())) {
                    handle = candidate;
                }
            }
        }
        assertNotNull("the task's handle is in the progress UI's model", handle);
        // The assertions follow with no wait, so the cancel request is expected to reach the task
        // and runner before requestCancel returns.
        handle.requestCancel();
        assertTrue(task.isCanceled());
        assertTrue(runner.isCanceled());
    }
}
