/*
 * Checks Task's setters and getters, its progress counting and which property change events each
 * call fires. The events helper records property names in firing order and is shared with
 * TaskCancelTest.
 */
package de.telranix.pasw.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskProgressTest {

    /**
     * Only changes made after this call are recorded, so callers add it before the calls under
     * test.
     */
    static List<String> events(Task task) {
        List<String> events = new ArrayList<>();
        task.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        return events;
    }

    @Test
    public void progressReachesTheWorkloadAndTellsListeners() {
        Task task = new Task("Read", null);
        List<String> events = events(task);
        task.setName("Read D1");
        task.setSource("D1");
        task.setAction("reading");
        task.setWorkload(10);
        task.setWorkDone(3);
        task.progress();
        task.progress(6);
        assertEquals("Read D1", task.getName());
        assertEquals("D1", task.getSource());
        assertEquals("reading", task.getAction());
        // Three from setWorkDone, one from progress() and six from progress(6) give 3 + 1 + 6 =
        // 10, equal to the workload.
        assertEquals(10, task.getWorkDone());
        assertTrue(task.isFinished());
        // setSource fires no event here, while setWorkDone, progress() and progress(6) each fire
        // one PROPERTY_WORKDONE.
        assertEquals(List.of(Task.PROPERTY_NAME, Task.PROPERTY_ACTION, Task.PROPERTY_WORKLOAD,
                Task.PROPERTY_WORKDONE, Task.PROPERTY_WORKDONE, Task.PROPERTY_WORKDONE), events);
    }

    @Test
    public void aTaskIsFinishedOnlyWhenItsWorkloadIsDone() {
        Task task = new Task("Read", null);
        // A new task has workload 0 and work done 0, which counts as finished.
        assertTrue("a new task has nothing to do", task.isFinished());
        task.setWorkload(5);
        assertFalse(task.isFinished());
        task.progress(4);
        assertFalse(task.isFinished());
        task.progress();
        assertTrue(task.isFinished());
        // After this, work done 0 against workload -1 is expected not to be finished, so finished
        // is not simply work done >= workload: 0 >= -1 holds, yet the test expects false.
        task.setToIndeterminate();
        assertEquals(-1, task.getWorkload());
        assertEquals(0, task.getWorkDone());
        assertFalse(task.isFinished());
    }

    @Test
    public void aNullOrUnchangedActionFiresNothing() {
        Task task = new Task("Read", null);
        task.setAction("reading");
        // Added after the first setAction, so that event is not counted.
        List<String> events = events(task);
        task.setAction(null);
        task.setAction("reading");
        assertEquals("reading", task.getAction());
        // A null action leaves the old one in place, and an equal action fires nothing.
        assertTrue(events.isEmpty());
    }
}
