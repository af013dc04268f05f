package de.telranix.pasw.tasks;

import com.google.common.collect.MapMaker;

import de.telranix.pasw.device.core.api.IDevice;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Cancellable;

/**
 * Represents a task whose progress is reported to a {@link ProgressHandle}.
 * <p/>
 * The handle is obtained via
 * {@link ProgressHandle#createHandle(java.lang.String, org.openide.util.Cancellable)}
 * and cancelling it cancels this task, which executes the optional
 * cancellation runner.
 */
public class Task {

    public static final String PROPERTY_NAME = "Name";

    public static final String PROPERTY_ACTION = "Action";

    public static final String PROPERTY_CANCEL = "Cancel";

    public static final String PROPERTY_WORKLOAD = "Workload";

    public static final String PROPERTY_WORKDONE = "Workdone";

    /* Storing the canceled state */
    private volatile boolean m_Canceled = false;

    /**
     * Listeners are notified on whatever thread calls the setters, progress methods or cancel.
     */
    private final PropertyChangeSupport m_PropertyChangeSupport = new PropertyChangeSupport(
            this);

    private volatile String m_Name;

    private volatile String m_Source;

    private volatile String m_Action;

    private volatile int m_Workload;

    private volatile int m_WorkDone;

    private final Runnable m_CancelRunner;

    private final ProgressHandle m_Handle;

    /**
     * Stays null for tasks made with the two-argument constructor.
     */
    private ETaskType m_TaskType;

    /* Static map from device to its task, the tasks are weakly referenced */
    private static final ConcurrentMap<IDevice, Task> DEVICE_TASK_CONCURRENT_MAP = new MapMaker().weakValues().makeMap();

    /**
     * Constructor needing a task name
     *
     * @param name
     * @param cancelRunner
     */
    public Task(String name, Runnable cancelRunner) {
        this.m_Name = name;
        this.m_CancelRunner = cancelRunner;
        // The handle starts as soon as the task exists, so it appears in the progress UI before
        // any workload is set.
        this.m_Handle = ProgressHandle.createHandle(this.m_Name, new MyCancelable());
        this.m_Handle.start();
    }

    /**
     * Create a task of a given type for a device and registers it in a
     * general map
     *
     * @param name
     * @param cancelRunner
     * @param device
     * @param taskType
     */
    public Task(String name, Runnable cancelRunner, IDevice device, ETaskType taskType) {
        this(name, cancelRunner);
        this.m_TaskType = taskType;
        assert DEVICE_TASK_CONCURRENT_MAP != null;
        // Values are weak, so the entry vanishes once nothing else holds the task. A later task
        // for the same device replaces the earlier one.
        DEVICE_TASK_CONCURRENT_MAP.put(device, this);
    }

    /**
     * Set the name of the task
     *
     * @param name
     */
    public void setName(String name) {
        this.m_Name = name;
        // Old and new are both null, so the event is never suppressed as unchanged; listeners must
        // re-read the task.
        this.m_PropertyChangeSupport.firePropertyChange(PROPERTY_NAME, null,
                null);
        this.updateDisplayName();
    }

    /**
     * Get the name of the task
     *
     * @return name
     */
    public String getName() {
        return this.m_Name;
    }

    /**
     * Set the subject of a task
     *
     * @param source
     */
    public void setSource(String source) {
        this.m_Source = source;
        this.updateDisplayName();
    }

    /**
     * Get the source of a task
     *
     * @return source
     */
    public String getSource() {
        return this.m_Source;
    }

    /**
     * Get the current action
     *
     * @return action
     */
    public String getAction() {
        return this.m_Action;
    }

    /**
     * Set a specific action for a task
     *
     * @param action
     */
    public void setAction(String action) {
        // A null action, or one equal to the current action, is ignored and fires nothing.
        if (action != null && !action.equals(this.m_Action)) {
            String oldValue = this.m_Action;
            this.m_Action = action;
            this.m_PropertyChangeSupport.firePropertyChange(PROPERTY_ACTION,
                    oldValue, action);
        }
    }

    /**
     * Get the Workload (<b>amount of work</b> to be done
     *
     * @return workload
     */
    public int getWorkload() {
        return this.m_Workload;
    }

    /**
     * Set the <b>amount of work</b> to be done
     *
     * @param workload
     */
    public void setWorkload(int workload) {
        try {
            this.m_Workload = workload;
            // 0 and -1 both mean unknown length; -1 is what setToIndeterminate stores.
            if (workload == 0 || workload == -1) {
                this.m_Handle.switchToIndeterminate();
            } else {
                this.m_Handle.switchToIndeterminate();
                this.m_Handle.switchToDeterminate(workload);
            }
        } catch (Exception ex) {
            getLogger().log(Level.WARNING, "Error setting workload", ex);
        }
        // Fired even when the handle call failed, because the field was already updated.
        this.m_PropertyChangeSupport.firePropertyChange(PROPERTY_WORKLOAD,
                null, null);
    }

    /**
     * Get the work done so far
     *
     * @return completed work amount
     */
    public int getWorkDone() {
        return this.m_WorkDone;
    }

    /**
     * Set the completed work amount
     *
     * @param workDone
     */
    public void setWorkDone(int workDone) {
        // Repeating the current value skips the handle but still fires PROPERTY_WORKDONE below.
        if (this.m_WorkDone != workDone) {
            this.m_WorkDone = workDone;
            // The handle only receives progress in determinate mode.
            if (this.m_Workload > 0) {
                try {
                    this.m_Handle.progress(workDone);
                } catch (Exception ex) {
                    getLogger().log(Level.WARNING, "Handle", ex);
                }
            }
            // Example: with workload 10, ten calls of progress() reach 10 and finish the handle.
            // With workload 0 this is never reached from the initial 0, because an unchanged value
            // skips this block.
            if (workDone == this.m_Workload) {
                this.m_Handle.finish();
            }
        }
        this.m_PropertyChangeSupport.firePropertyChange(PROPERTY_WORKDONE, null,
                null);
    }

    /**
     * Get the class logger
     *
     * @return Logger
     */
    private static Logger getLogger() {
        return Logger.getLogger(Task.class.getName());
    }

    /**
     * Increase the amount of work done
     */
    public void progress() {
        this.progress(1);
    }

    /**
     * Increase the amount of work done by a specific amount
     *
     * @param step
     */
    public void progress(int step) {
        // The step may be zero or negative, and the sum is not bounded by the workload.
        this.setWorkDone(this.getWorkDone() + step);
    }

    public void setToIndeterminate() {
        // Resetting work done to 0 keeps isFinished false against workload -1.
        this.m_WorkDone = 0;
        this.m_Workload = -1;
        this.m_Handle.switchToIndeterminate();
        this.m_PropertyChangeSupport.firePropertyChange(PROPERTY_WORKDONE,
                null, null);
        this.m_PropertyChangeSupport.firePropertyChange(PROPERTY_WORKLOAD,
                null, null);
    }

    /**
     * Add a property listener which gets notified on any property change
     *
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.m_PropertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a previously added property listener
     *
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.m_PropertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Cancels the current task if there is any cancellation associated
     * <b>Important :</b> the cancellation runner is executed in the calling
     * thread
     */
    public void cancel() {
        // The flag is set before the runner, so the runner already sees isCanceled() as true.
        // Calling again runs the runner again.
        this.m_Canceled = true;
        if (this.m_CancelRunner != null) {
            this.m_CancelRunner.run();
        }
        this.m_PropertyChangeSupport.firePropertyChange(PROPERTY_CANCEL, null,
                null);
    }

    public void finish() {
        // Finishing also cancels. isCanceled() becomes true and the cancel runner runs, so a
        // finished task is rendered like a canceled one.
        this.m_Handle.finish();
        this.cancel();
    }

    /**
     * Return true if this task has an appropriate cancellation runner. Then it
     * is cancelable else not. Without a proper runnable a cancellation will do
     * nothing.
     *
     * @return
     */
    public boolean isCancelable() {
        return (this.m_CancelRunner != null);
    }

    /**
     * Returns true if the task is already canceled, i.e. cancel has been
     * called before.
     *
     * @return
     */
    public boolean isCanceled() {
        return this.m_Canceled;
    }

    /**
     * Returns true if the task is already finished. Either the work was done or
     * the task was canceled.
     *
     * @return
     */
    public boolean isFinished() {
        // A new task has workload and work done both 0, so it counts as finished until a workload
        // is set.
        boolean result = (this.getWorkload() == this.getWorkDone());
        result |= this.isCanceled();
        return result;
    }

    /**
     * Get the type of this task
     *
     * @return The task type
     */
    public ETaskType getTaskType() {
        return this.m_TaskType;
    }

    /**
     * Query the task registered for a device
     *
     * @param device
     * @return the task or null
     */
    public static Task getTaskForDevice(IDevice device) {
        assert DEVICE_TASK_CONCURRENT_MAP != null;
        return DEVICE_TASK_CONCURRENT_MAP.get(device);
    }

    public static ConcurrentMap<IDevice, Task> getTasks() {
        assert DEVICE_TASK_CONCURRENT_MAP != null;
        // Returns the live shared map, not a copy.
        return DEVICE_TASK_CONCURRENT_MAP;
    }

    /**
     * Internal display name update
     */
    private void updateDisplayName() {
        // Example: name "Read" and source "D1" give "Read[D1]".
        String displayName = this.m_Source != null
                ? String.format("%s[%s]", this.m_Name, this.m_Source)
                : this.m_Name;
        this.m_Handle.setDisplayName(displayName);
    }

    /**
     * Simple class for cancellation of a Netbeans {@link ProgressHandle}
     * instance.
     */
    private final class MyCancelable implements Cancellable {

        @Override
        public boolean cancel() {
            // A cancel from the progress UI takes the same path as cancel(), including the runner;
            // returning true reports the cancel as accepted.
            Task.this.cancel();
            return true;
        }

    }

}
