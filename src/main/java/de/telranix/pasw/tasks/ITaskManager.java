package de.telranix.pasw.tasks;

/**
 * Receives tasks to show or track them. The calling program implements it and
 * hands it in, for example to {@link de.telranix.pasw.tasks.util.FutureTaskRunner}.
 */
public interface ITaskManager {

    /**
     * Submit a task to this manager
     *
     * @param task
     */
    void submitTask(Task task);
}
