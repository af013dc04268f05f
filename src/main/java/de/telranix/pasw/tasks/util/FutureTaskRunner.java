/*
 * Wraps a Future so that waiting on it appears in a task manager: run submits a new Task, blocks
 * until the Future ends, then sets the Task's workload to 0. That last step happens whether the
 * wait succeeded, was cancelled, was interrupted or failed. Failures are only logged at FINE
 * level.
 */
package de.telranix.pasw.tasks.util;

import de.telranix.pasw.tasks.ITaskManager;
import de.telranix.pasw.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FutureTaskRunner implements Runnable {

    private final Future<?> m_Future;
    private final String m_Title;
    private final String m_Action;
    private final ITaskManager m_Manager;

    public FutureTaskRunner(final Future<?> future,
                             final String title,
                             final String action,
                             final ITaskManager manager) {
        m_Future = future;
        m_Title = title;
        m_Action = action;
        m_Manager = manager;
    }

    @Override
    public void run() {
        Task task = new Task(m_Title, null);
        task.setAction(m_Action);
        task.setWorkload(-1);
        // The task is submitted before blocking, so the manager holds it for the whole wait with
        // workload -1.
        m_Manager.submitTask(task);
        try {
            m_Future.get();
        } catch (CancellationException | InterruptedException ex) {
            getLogger().log(Level.FINE, "Exception while waiting for completion of task", ex);
            if (ex instanceof InterruptedException) {
                // Throwing InterruptedException clears the thread's interrupt flag, so it is set
                // again for code further up the stack.
                Thread.currentThread().interrupt();
            }
            return;
        } catch (ExecutionException ex) {
            getLogger().log(Level.FINE, "Exception while waiting for completion of task", ex);
            return;
        }
        finally {
            task.setWorkload(0);
        }
    }

    private static Logger getLogger() {
        return Logger.getLogger(FutureTaskRunner.class.getName());
    }
}
