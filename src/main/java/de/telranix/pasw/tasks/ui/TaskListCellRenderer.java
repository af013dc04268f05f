/*
 * Draws one list entry as a Task panel, with the name and source on top, a progress area in the
 * middle and the current action below. The list reuses the same panel for every row.
 * getListCellRendererComponent therefore rewrites every visible property on each call: colors,
 * border, texts, progress values, enabled flags and the progress card. That way nothing from the
 * row drawn before carries over. The progress area is a CardLayout that shows a determinate bar
 * when the workload is positive and an UnknownTaskLengthDisplay otherwise. Each value in the list
 * must be a Task, because it is cast without a check.
 */
package de.telranix.pasw.tasks.ui;

import de.telranix.pasw.tasks.Task;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * This is a renderer for a List cell displaying a {@link Task}
 */
public class TaskListCellRenderer extends JPanel implements ListCellRenderer<Object> {

    /**
     * Default border
     */
    private static final Border DEFAULT_BORDER = BorderFactory.createLineBorder(Color.BLACK);

    /* Save the original progress color to be able to override the extra
     * color for a canceled task
     */
    private final Color m_OriginalForegroundColor;
    private final Color m_OriginalBackgroundColor;
    private JLabel lbAction;
    private JLabel lbSource;
    private JLabel lbTaskname;
    private JPanel pnlProgress;
    private JProgressBar progressBar;
    private UnknownTaskLengthDisplay utlDisplay;

    /** 
    * Constructor
    */
    public TaskListCellRenderer() {
        super();
        this.initComponents();
        // The colors are read after initComponents, because progressBar is null until then. They
        // are kept so a row can undo the red that a canceled task put on the shared bar.
        this.m_OriginalForegroundColor = this.progressBar.getForeground();
        this.m_OriginalBackgroundColor = this.progressBar.getBackground();
    }
    
    @Override
    public Component getListCellRendererComponent(
            final JList list, // the list
            final Object value, // value to display
            final int index, // cell index
            final boolean isSelected, // is the cell selected
            final boolean hasFocus) // does the cell have focus
    {
        // Orientation follows the list so right-to-left lists lay out the panel mirrored.
        this.setComponentOrientation(list.getComponentOrientation());

        // Set colors for selected item
        boolean selected = this.setBackground(list, index, isSelected);
        // The enabled state set here from the list is replaced below by the task's cancel state.
        this.setEnabled(list.isEnabled());
        this.setFont(list.getFont());

        // set the border
        this.setBorder(selected, hasFocus);

        // Task as cell value
        Task task = (Task) value;

        // Labels and progress bar (current task data)
        this.lbTaskname.setText(task.getName());
        this.lbSource.setText(task.getSource());
        this.lbAction.setText(task.getAction());
        // The maximum is set to the workload and the value to the work done. For example, a
        // workload of 200 with 50 done shows a quarter-filled bar. A workload of 0 or -1 is still
        // written here, but that bar is then hidden by the "unknown" card.
        this.progressBar.setMaximum(task.getWorkload());
        this.progressBar.setValue(task.getWorkDone());

        // Update components in accordance of the current cancel state
        this.setEnabled(!task.isCanceled());
        // Labels of a canceled task are disabled so the look and feel draws them greyed out.
        this.lbAction.setEnabled(!task.isCanceled());
        this.lbSource.setEnabled(!task.isCanceled());
        this.lbTaskname.setEnabled(!task.isCanceled());

        // Show the progress and set the right color
        if (task.getWorkload() > 0) {
            ((CardLayout) this.pnlProgress.getLayout()).show(this.pnlProgress,
                    "known");
        } else {
            ((CardLayout) this.pnlProgress.getLayout()).show(this.pnlProgress,
                    "unknown");
        }
        // Both branches are needed because the bar is shared across rows. Without restoring the
        // saved colors, every row drawn after a canceled one would keep a red bar.
        if (task.isCanceled()) {
            this.progressBar.setForeground(Color.RED);
            this.progressBar.setBackground(Color.RED);
        } else {
            this.progressBar.setForeground(this.m_OriginalForegroundColor);
            this.progressBar.setBackground(this.m_OriginalBackgroundColor);
        }
        // The panel itself is returned; the list uses it to paint this cell and then reuses it for
        // the next one.
        return this;
    }

    /**
     * Initializes the UI components
     */
    private void initComponents() {
    	this.lbTaskname = new JLabel();
    	this.lbSource = new JLabel();
    	this.pnlProgress = new JPanel();
    	this.utlDisplay = new UnknownTaskLengthDisplay();
    	this.progressBar = new JProgressBar();
    	this.lbAction = new JLabel();
    	// This starting border is replaced on every render by setBorder(boolean, boolean).
    	this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    	// Minimum, maximum and preferred heights are all 55, so each cell keeps a fixed height
    	// while its width may stretch.
    	this.setMaximumSize(new Dimension(Integer.MAX_VALUE, 55));
    	this.setMinimumSize(new Dimension(0, 55));
    	this.setName("Form"); // NOI18N
    	this.setPreferredSize(new Dimension(110, 55));
    	this.setLayout(new GridBagLayout());

    	this.lbTaskname.setFont(new Font("Dialog", Font.BOLD, 14)); // NOI18N
    	this.lbTaskname.setText("jLabel1");
    	this.lbTaskname.setMaximumSize(new Dimension(50000, 17));
    	this.lbTaskname.setMinimumSize(new Dimension(50, 17));
    	this.lbTaskname.setName("lbTaskname"); // NOI18N
    	this.lbTaskname.setPreferredSize(new Dimension(50, 17));
    	// The task name gets all the extra width through weightx 1.0. The source label, with
    	// REMAINDER, sits to its right and ends the first row.
    	GridBagConstraints gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.weightx = 1.0;
    	this.add(this.lbTaskname, gridBagConstraints);

    	this.lbSource.setText("jLabel1");
    	this.lbSource.setName("lbSource"); // NOI18N
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    	this.add(this.lbSource, gridBagConstraints);

    	// The panel is not opaque, so the white background set above is not painted.
    	this.pnlProgress.setBackground(Color.WHITE);
    	this.pnlProgress.setMaximumSize(new Dimension(Integer.MAX_VALUE, 24));
    	this.pnlProgress.setMinimumSize(new Dimension(10, 24));
    	this.pnlProgress.setName("pnlProgress"); // NOI18N
    	this.pnlProgress.setOpaque(false);
    	this.pnlProgress.setPreferredSize(new Dimension(100, 24));
    	this.pnlProgress.setLayout(new CardLayout());

    	this.utlDisplay.setBackground(new Color(255, 51, 51));
    	this.utlDisplay.setName("utlDisplay"); // NOI18N

    	GroupLayout utlDisplayLayout = new GroupLayout(this.utlDisplay);
    	this.utlDisplay.setLayout(utlDisplayLayout);
    	// The layout holds only gaps, giving the display a preferred size of 451 by 24 that can
    	// stretch to Short.MAX_VALUE in both directions.
    	utlDisplayLayout.setHorizontalGroup(
    			utlDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    			.addGap(0, 451, Short.MAX_VALUE)
    	);
    	utlDisplayLayout.setVerticalGroup(
    			utlDisplayLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    			.addGap(0, 24, Short.MAX_VALUE)
    	);

    	// The card names "unknown" and "known" must match the strings passed to show() in
    	// getListCellRendererComponent.
    	this.pnlProgress.add(this.utlDisplay, "unknown");

    	this.progressBar.setMaximumSize(new Dimension(Short.MAX_VALUE, 24));
    	this.progressBar.setMinimumSize(new Dimension(10, 24));
    	this.progressBar.setName("progressBar"); // NOI18N
    	this.progressBar.setPreferredSize(new Dimension(148, 24));
    	this.pnlProgress.add(this.progressBar, "known");

    	// REMAINDER with horizontal fill puts the progress area on its own full-width row below
    	// the name and source.
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	this.add(this.pnlProgress, gridBagConstraints);

    	this.lbAction.setFont(new Font("Dialog", Font.PLAIN, 10)); // NOI18N
    	this.lbAction.setText("jLabel2");
    	this.lbAction.setName("lbAction"); // NOI18N
    	this.lbAction.setPreferredSize(new Dimension(50, 13));
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	this.add(this.lbAction, gridBagConstraints);
    }

    /**
     * Set the border of this component accordingly to the selection status
     *
     * @param selected
     * @param hasFocus
     */
    private void setBorder(boolean selected, boolean hasFocus) {
        // With focus, a selected cell first tries the focused-selected highlight border, then
        // falls back to the plain focus border if the look and feel returns null. A cell without
        // focus always gets the black line border.
        Border border = null;
        if (hasFocus) {
            if (selected) {
                border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
            }
            if (border == null) {
                border = UIManager.getBorder("List.focusCellHighlightBorder");
            }
        } else {
            border = DEFAULT_BORDER;
        }
        this.setBorder(border);
    }

    /**
     * Set the background according to the current selected state
     *
     * @param list
     * @param index
     * @param isSelected
     * @return true if the cell is rendered as selected
     */
    private boolean setBackground(JList list, int index, boolean isSelected) {
        // During drag and drop, a drop onto this row, rather than an insert between rows, makes
        // the cell look selected. For example, dropping onto row 3 gives true for index 3 even
        // when that row is not selected.
        boolean result = isSelected;
        Color bgColor = null;
        Color fgColor = null;
        JList.DropLocation dropLocation = list.getDropLocation();
        if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) {

            bgColor = UIManager.getColor("List.dropCellBackground");
            fgColor = UIManager.getColor("List.dropCellForeground");

            result = true;
        }

        // Any drop color the look and feel does not define falls back to the list's selection
        // colors.
        if (result) {
            bgColor = (bgColor == null) ? list.getSelectionBackground() : bgColor;
            fgColor = (fgColor == null) ? list.getSelectionForeground() : fgColor;
        } else {
            bgColor = list.getBackground();
            fgColor = list.getForeground();
        }

        // Each label gets the same colors as the panel, so its text follows the selection state.
        this.lbAction.setBackground(bgColor);
        this.lbAction.setForeground(fgColor);
        this.lbTaskname.setBackground(bgColor);
        this.lbTaskname.setForeground(fgColor);
        this.lbSource.setBackground(bgColor);
        this.lbSource.setForeground(fgColor);

        this.setBackground(bgColor);
        this.setForeground(fgColor);

        // The caller passes this result to setBorder, so drop targets also receive the selected
        // border.
        return result;
    }
}
