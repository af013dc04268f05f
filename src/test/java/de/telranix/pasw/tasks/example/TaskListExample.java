/*
 * Opens a Swing list of tasks, then for each file named on the command line reads it on a pooled
 * thread through a TaskUpdateStream that advances a Read task. For each file it also starts a
 * thread running a FutureTaskRunner, which submits a second task to this manager and tracks it
 * until the read's Future completes. Submitted tasks get a listener that repaints the list and are
 * added to the model on the event thread. The Cancel button cancels the selected task, and the
 * read loop polls that task's DefaultCancelRunner.
 */
package de.telranix.pasw.tasks.example;

import de.telranix.pasw.tasks.ITaskManager;
import de.telranix.pasw.tasks.Task;
import de.telranix.pasw.tasks.ui.TaskListCellRenderer;
import de.telranix.pasw.tasks.util.DefaultCancelRunner;
import de.telranix.pasw.tasks.util.FutureTaskRunner;
import de.telranix.pasw.tasks.util.TaskUpdateStream;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Example of the calling program's part: shows a task for reading each file named on the
 * command line, and one for waiting on that read, in a list drawn by the library's renderer.
 */
public class TaskListExample implements ITaskManager {

    private final DefaultListModel<Task> m_Model = new DefaultListModel<>();

    private final JList<Task> m_List = new JList<>(m_Model);

    @Override
    public void submitTask(Task task) {
        // Any property change repaints the whole list, because cells are drawn from the task's
        // state and the model is not told that a task changed.
        task.addPropertyChangeListener(event -> m_List.repaint());
        // submitTask is called from main and from FutureTaskRunner threads, so the model is
        // changed only on the event thread.
        SwingUtilities.invokeLater(() -> m_Model.addElement(task));
    }

    private void show() {
        m_List.setCellRenderer(new TaskListCellRenderer());
        JButton cancel = new JButton("Cancel");
        // The button only marks the task canceled; the reader stops when it next checks
        // runner.isCanceled.
        cancel.addActionListener(event -> {
            Task selected = m_List.getSelectedValue();
            if (selected != null) {
                selected.cancel();
            }
        });
        JFrame frame = new JFrame("Tasks");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JScrollPane(m_List), BorderLayout.CENTER);
        frame.add(cancel, BorderLayout.SOUTH);
        frame.setSize(500, 300);
        frame.setVisible(true);
    }

    private static void read(File file, Task task, DefaultCancelRunner runner) throws Exception {
        try (InputStream in = new TaskUpdateStream(new FileInputStream(file), task)) {
            byte[] buffer = new byte[1024];
            // The cancel check comes before each read, so after a cancel at most the read in
            // progress completes; -1 from read ends the loop at end of file.
            while (!runner.isCanceled() && in.read(buffer) >= 0) {
                // reads until the end or a cancel
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: TaskListExample FILE...");
            return;
        }
        TaskListExample manager = new TaskListExample();
        // invokeAndWait builds the frame and renderer before any task is submitted.
        SwingUtilities.invokeAndWait(manager::show);
        ExecutorService readers = Executors.newCachedThreadPool();
        for (String name : args) {
            File file = new File(name);
            DefaultCancelRunner runner = new DefaultCancelRunner();
            Task task = new Task("Read", runner);
            task.setSource(file.getName());
            task.setWorkload((int) file.length());
            manager.submitTask(task);
            // Written as a Callable returning null so read may throw checked exceptions; they end
            // up in the Future.
            Future<?> reading = readers.submit(() -> {
                read(file, task, runner);
                return null;
            });
            // One plain thread per file blocks on that file's Future.
            new Thread(new FutureTaskRunner(reading, "Wait", "waiting for " + file.getName(),
                    manager)).start();
        }
        // Shutdown lets the submitted reads finish but accepts no more; main then returns while
        // the frame keeps the program running.
        readers.shutdown();
    }
}
