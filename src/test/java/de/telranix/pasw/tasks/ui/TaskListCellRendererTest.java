/*
 * Drives TaskListCellRenderer the way a JList would, then finds its child components by name to
 * check the text, the progress bar or the unknown-workload card, and the colours used for canceled
 * tasks. One renderer is reused for every render call, as a JList reuses it, so the last test also
 * checks that one task's colours do not carry over to the next.
 */
package de.telranix.pasw.tasks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.telranix.pasw.tasks.Task;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;

import org.junit.Test;

public class TaskListCellRendererTest {

    private final TaskListCellRenderer renderer = new TaskListCellRenderer();

    private final JList<Task> list = new JList<>();

    /**
     * The list holds just this task, drawn at index 0, not selected and without focus.
     */
    private Component render(Task task) {
        list.setListData(new Task[] {task});
        return renderer.getListCellRendererComponent(list, task, 0, false, false);
    }

    /**
     * Depth-first search by component name, returning the first match or null; the names are those
     * the renderer gives its children.
     */
    private static Component find(Component component, String name) {
        if (name.equals(component.getName())) {
            return component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                Component found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the renderer itself rather than render's return value, so these tests rely on the
     * renderer drawing into its own children.
     */
    private JLabel label(String name) {
        return (JLabel) find(renderer, name);
    }

    private JProgressBar bar() {
        return (JProgressBar) find(renderer, "progressBar");
    }

    @Test
    public void aTaskWithWorkloadShowsItsTextAndProgressBar() {
        Task task = new Task("Read", null);
        task.setSource("D1");
        task.setAction("reading");
        task.setWorkload(200);
        task.setWorkDone(50);
        render(task);
        assertEquals("Read", label("lbTaskname").getText());
        assertEquals("D1", label("lbSource").getText());
        assertEquals("reading", label("lbAction").getText());
        assertTrue(bar().isVisible());
        assertFalse(find(renderer, "utlDisplay").isVisible());
        // The bar runs up to the workload: maximum 200 and value 50, so a quarter is shown.
        assertEquals(200, bar().getMaximum());
        assertEquals(50, bar().getValue());
        assertTrue(label("lbTaskname").isEnabled());
    }

    @Test
    public void anUnknownWorkloadShowsTheUnknownCard() {
        // Both 0 and -1 count as an unknown workload.
        for (int workload : new int[] {0, -1}) {
            Task task = new Task("Wait", null);
            task.setWorkload(workload);
            render(task);
            assertTrue(find(renderer, "utlDisplay").isVisible());
            assertFalse(bar().isVisible());
        }
    }

    @Test
    public void aCanceledTaskIsDrawnRedAndDisabled() {
        // The bar's default background, read before anything is rendered, serves as the reference
        // after a canceled task has been drawn.
        Color background = bar().getBackground();
        Task canceled = new Task("Read", null);
        canceled.setWorkload(10);
        // A task without a runner is still marked canceled by cancel, as TaskCancelTest shows.
        canceled.cancel();
        render(canceled);
        assertFalse(label("lbTaskname").isEnabled());
        assertFalse(label("lbSource").isEnabled());
        assertFalse(label("lbAction").isEnabled());
        assertEquals(Color.RED, bar().getForeground());
        assertEquals(Color.RED, bar().getBackground());

        Task running = new Task("Read", null);
        running.setWorkload(10);
        render(running);
        assertTrue(label("lbTaskname").isEnabled());
        assertNotEquals(Color.RED, bar().getForeground());
        // The same bar draws every cell, so its colours must be reset for each task; otherwise the
        // running task would stay red.
        assertEquals("the next task drawn is not red", background, bar().getBackground());
    }
}
