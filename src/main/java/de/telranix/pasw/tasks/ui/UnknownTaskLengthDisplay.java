package de.telranix.pasw.tasks.ui;

import javax.swing.JPanel;

/**
 * The card that {@link TaskListCellRenderer} shows in place of the progress bar
 * for a task whose workload is unknown (0 or -1).
 */
public class UnknownTaskLengthDisplay extends JPanel {
}
