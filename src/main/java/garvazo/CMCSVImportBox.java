/*
 * A modal dialog for setting how a CSV text is split and which of its columns hold time and
 * temperature, with a read-only preview of the result. Each edit goes straight into the
 * CMCSVDataModel that the caller passed in. The constructor clears the model's load flag, builds
 * the widgets from the model's current values and runs updateModel once to fill the preview. After
 * that, every combo box, spinner and check box reruns updateModel on change. A new column
 * separator makes the model recount its columns and rebuilds the column spinners. The caller reads
 * the load flag after the dialog closes, so Load and Cancel differ only in that flag.
 */
package garvazo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The dialog keeps no result of its own; every choice is stored in csvModel as it is made.
 */
public class CMCSVImportBox extends javax.swing.JDialog {

    /**
     * Supplies the label, check box and button texts and the two column headers given to the
     * preview.
     */
    private ResourceMap resourceMap;
    /**
     * Shared with the caller, which reads the settings and the load flag from it after the dialog
     * is disposed.
     */
    private CMCSVDataModel csvModel;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JComboBox jComboBox2;
    private javax.swing.JComboBox jComboBox3;
    private javax.swing.JComboBox jComboBox4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSpinner jSpinner1;
    private javax.swing.JSpinner jSpinner2;
    private javax.swing.JSpinner jSpinner3;
    private javax.swing.JSpinner jSpinner4;
    private javax.swing.JTable jTable1;

    /**
     * Modal dialog that edits the import settings of csvModel and previews the file with them.
     * Only Load leaves the model's load flag set.
     */
    public CMCSVImportBox(Frame mainframe, CMCSVDataModel csvModel) {
        super(mainframe);
        this.csvModel = csvModel;
        // Must come before initComponents, because addRow and the check boxes read their texts
        // from resourceMap and a null map would throw a NullPointerException.
        this.resourceMap = Application.getInstance(CMApp.class).getContext().getResourceMap(CMCSVImportBox.class);
        // Cleared before the dialog is shown, so closing it from the title bar, which only
        // disposes, leaves the flag false.
        csvModel.setLoad(false);
        initComponents();
        // The initial values are set before the listeners are attached, so no update runs while
        // the dialog is built; this call writes them into the model and draws the first preview.
        updateModel();
        pack();
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox<String>();
        jLabel2 = new javax.swing.JLabel();
        jComboBox2 = new javax.swing.JComboBox<String>();
        jLabel3 = new javax.swing.JLabel();
        jSpinner1 = new javax.swing.JSpinner();
        jLabel4 = new javax.swing.JLabel();
        jSpinner2 = new javax.swing.JSpinner();
        jLabel5 = new javax.swing.JLabel();
        jSpinner3 = new javax.swing.JSpinner();
        jLabel6 = new javax.swing.JLabel();
        jSpinner4 = new javax.swing.JSpinner();
        jLabel7 = new javax.swing.JLabel();
        jComboBox3 = new javax.swing.JComboBox<String>();
        jLabel8 = new javax.swing.JLabel();
        jComboBox4 = new javax.swing.JComboBox<String>();
        jCheckBox1 = new javax.swing.JCheckBox();
        jCheckBox2 = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        jButton2 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();

        setTitle(resourceMap.getString("Form.title")); // NOI18N
        // Modal, so showing the dialog blocks the caller until dispose.
        setModal(true);
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        // A single listener for every combo box and check box; each event rewrites all settings
        // rather than the one that changed.
        java.awt.event.ActionListener actionListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateModel();
            }
        };
        // Spinners report through change events, so they need their own listener type.
        javax.swing.event.ChangeListener changeListener = new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                updateModel();
            }
        };

        jPanel1.setName("jPanel1"); // NOI18N
        // Column 0 holds the labels and column 1 the inputs; the preview takes column 2.
        jPanel1.setLayout(new java.awt.GridBagLayout());

        // The separator is a regular expression for String.split, so "\t" stands for a tab.
        jComboBox1.setModel(new DefaultComboBoxModel(new String[] {";", ",", "\\t", " "}));
        // Editable so that any separator can be typed; updateModel ignores an empty entry and
        // keeps the previous separator.
        jComboBox1.setEditable(true);
        // An editable combo box shows even a value that is not among its four items, so a
        // separator the model already holds is kept.
        jComboBox1.setSelectedItem(csvModel.getColumnSeparator());
        jComboBox1.addActionListener(actionListener);
        addRow(jLabel1, "jLabel1", jComboBox1, "jComboBox1", 0);

        jComboBox2.setModel(new DefaultComboBoxModel(new String[] {",", "."}));
        // Not editable, so a value other than "," or "." leaves the first item, ",", selected, and
        // updateModel then writes "," into the model.
        jComboBox2.setSelectedItem(csvModel.getDecimalSeparator());
        jComboBox2.addActionListener(actionListener);
        addRow(jLabel2, "jLabel2", jComboBox2, "jComboBox2", 1);

        // Keeps the maximum at least 1, the minimum, so a text with no rows still gives the range
        // 1..1; the model's start line must lie within 1..rows, or the SpinnerNumberModel
        // constructor throws IllegalArgumentException.
        int rows = Math.max(1, csvModel.getNumberOfRows());
        jSpinner1.setModel(new SpinnerNumberModel(csvModel.getStartFromLine(), 1, rows, 1));
        jSpinner1.addChangeListener(changeListener);
        addRow(jLabel3, "jLabel3", jSpinner1, "jSpinner1", 2);

        // The step uses the same 1..rows range as the start line.
        jSpinner2.setModel(new SpinnerNumberModel(csvModel.getStepLine(), 1, rows, 1));
        jSpinner2.addChangeListener(changeListener);
        addRow(jLabel4, "jLabel4", jSpinner2, "jSpinner2", 3);

        // Installs the models of both column spinners; updateModel calls it again whenever the
        // separator changes.
        setColumnModels();
        jSpinner3.addChangeListener(changeListener);
        addRow(jLabel5, "jLabel5", jSpinner3, "jSpinner3", 4);

        // The model of this spinner was also installed by setColumnModels.
        jSpinner4.addChangeListener(changeListener);
        addRow(jLabel6, "jLabel6", jSpinner4, "jSpinner4", 5);

        // The eight formats that CMCSVDataModel.getTimeFormatRegex knows.
        jComboBox3.setModel(new DefaultComboBoxModel(new String[] {"hh:mm:ss", "hh/mm/ss", "hh:mm", "hh/mm",
                "(m)mm:ss", "(m)mm/ss", "mmmm", "ssss"}));
        // Not editable, so a format that is not in the list leaves "hh:mm:ss" selected, and that
        // is written back to the model.
        jComboBox3.setSelectedItem(csvModel.getTimeFormat());
        jComboBox3.addActionListener(actionListener);
        addRow(jLabel7, "jLabel7", jComboBox3, "jComboBox3", 6);

        jComboBox4.setModel(new DefaultComboBoxModel(new String[] {"C", "F"}));
        jComboBox4.setSelectedItem(csvModel.getTempUnit());
        jComboBox4.addActionListener(actionListener);
        addRow(jLabel8, "jLabel8", jComboBox4, "jComboBox4", 7);

        jCheckBox1.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        jCheckBox1.setName("jCheckBox1"); // NOI18N
        // The check boxes have no label, so they are placed by hand in column 1, rows 8 and 9,
        // below the addRow rows 0 to 7.
        jCheckBox1.setSelected(csvModel.getImportTime());
        jCheckBox1.addActionListener(actionListener);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jCheckBox1, gridBagConstraints);

        jCheckBox2.setText(resourceMap.getString("jCheckBox2.text")); // NOI18N
        jCheckBox2.setName("jCheckBox2"); // NOI18N
        jCheckBox2.setSelected(csvModel.getImportTemp());
        jCheckBox2.addActionListener(actionListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jCheckBox2, gridBagConstraints);

        jTable1.setName("jTable1"); // NOI18N
        // Disabled, so preview cells can be neither edited nor selected; the table only shows what
        // getTableModelPreview returns.
        jTable1.setEnabled(false);
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        // The fixed 400 by 300 size gives pack a size for the preview that does not depend on how
        // much data it shows.
        jScrollPane1.setPreferredSize(new java.awt.Dimension(400, 300));
        jScrollPane1.setViewportView(jTable1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // Spanning rows 0 to 9 keeps the preview beside every setting, and the weights give it all
        // extra space when the dialog is resized.
        gridBagConstraints.gridheight = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        getContentPane().add(jPanel1);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // The framework finds the @Action methods by these names, so renaming buttonClickCancel or
        // buttonClickLoad breaks the binding.
        javax.swing.ActionMap actionMap = Application.getInstance(CMApp.class).getContext().getActionMap(CMCSVImportBox.class, this);
        jButton2.setAction(actionMap.get("buttonClickCancel")); // NOI18N
        // Setting the text after setAction replaces the text that came with the action.
        jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N
        jPanel3.add(jButton2);

        jButton1.setAction(actionMap.get("buttonClickLoad")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jPanel3.add(jButton1);

        getContentPane().add(jPanel3);
    }

    /**
     * Reads the label text from the key labelName + ".text" (jLabel3 gives jLabel3.text), anchors
     * the label at the west of column 0 and stretches the input across column 1 of the same row.
     */
    private void addRow(javax.swing.JLabel label, String labelName, javax.swing.JComponent input, String inputName, int row) {
        label.setText(resourceMap.getString(labelName + ".text")); // NOI18N
        label.setName(labelName);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(label, gridBagConstraints);

        input.setName(inputName);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(input, gridBagConstraints);
    }

    /**
     * The time and temperature columns are bounded by the number of columns.
     */
    private void setColumnModels() {
        // At least one column, so each spinner's range is never empty; Math.min pulls a stored
        // column down to the new count, for example 5 becomes 3 when the new separator gives three
        // columns.
        int cols = Math.max(1, csvModel.getNumberOfCols());
        jSpinner3.setModel(new SpinnerNumberModel(Math.min(csvModel.getTimeColumn(), cols), 1, cols, 1));
        jSpinner4.setModel(new SpinnerNumberModel(Math.min(csvModel.getTempColumn(), cols), 1, cols, 1));
    }

    /**
     * Takes every setting into the model and shows the preview of the result.
     */
    private void updateModel() {
        // An editable combo box can return text that was just typed, so the value is turned into a
        // String before it is checked.
        String columnSeparator = String.valueOf(jComboBox1.getSelectedItem());
        // Every other widget also runs this method, so the column count is recomputed only when
        // the separator really changed and is not empty.
        if (columnSeparator.length() > 0 && !columnSeparator.equals(csvModel.getColumnSeparator())) {
            csvModel.setColumnSeparator(columnSeparator);
            // Order matters: the separator first, then the recount, then new spinner ranges, so
            // that the column values read below are already clamped to the new count.
            csvModel.setNumberOfCols();
            setColumnModels();
        }
        // All remaining settings are copied on every call, whichever widget fired.
        csvModel.setDecimalSeparator((String) jComboBox2.getSelectedItem());
        csvModel.setStartFromLine((Integer) jSpinner1.getValue());
        csvModel.setStepLine((Integer) jSpinner2.getValue());
        csvModel.setTimeColumn((Integer) jSpinner3.getValue());
        csvModel.setTempColumn((Integer) jSpinner4.getValue());
        csvModel.setTimeFormat((String) jComboBox3.getSelectedItem());
        csvModel.setTempUnit((String) jComboBox4.getSelectedItem());
        csvModel.setImportTime(jCheckBox1.isSelected());
        csvModel.setImportTemp(jCheckBox2.isSelected());
        // The preview is rebuilt from the model each time, with the time and temperature headers
        // taken from resources.
        jTable1.setModel(csvModel.getTableModelPreview(resourceMap.getString("timeColumn.text"),
                resourceMap.getString("tempColumn.text")));
    }

    /**
     * Bound to jButton1 by name.
     */
    @Action
    public void buttonClickLoad() {
        // The dialog is modal, so the caller's setVisible returns only after this dispose and then
        // sees the flag set to true.
        csvModel.setLoad(true);
        dispose();
    }

    /**
     * Bound to jButton2 by name. Closing the window has the same effect.
     */
    @Action
    public void buttonClickCancel() {
        // Restores the state the constructor set, so a load flag set in an earlier use of the
        // model does not survive a cancel.
        csvModel.setLoad(false);
        dispose();
    }
}
