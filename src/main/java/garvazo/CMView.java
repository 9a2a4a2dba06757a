/*
 * The main window links the product and microorganism data from CMDatabase with a three-column
 * CMTableModel of time, temperature and F-value. A new category refills the products, a product
 * fills pH, reference temperature, pre-processing time and microorganism, and a pH change
 * refilters the microorganisms, whose D and z appear in read-only fields. Temperatures from the
 * database are in °C and are converted to the unit held in the configuration's "temperature"
 * option, which is read again at each use. calculate integrates the table into F-values, while
 * showGraph, createReport and importCSV pass the table or a CSV model to CMGraph, CMReportBox and
 * CMCSVImportBox. The language and unit menus store and save their choice at once.
 */
package garvazo;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main window: product and microorganism choice, the data table, the F-values and the
 * settings menu.
 */
public class CMView extends FrameView {

    /**
     * Read on every unit check, so a change from the temperature menu takes effect immediately
     * everywhere.
     */
    private CMConfig configuration;
    private CMDatabase db;
    /**
     * Starts with 100 empty rows; the clipboard, the graphs and the calculation all work on this
     * one instance.
     */
    private CMTableModel tableModel;
    private CMClipboard clipboard;
    /**
     * Stays null until a CSV import is loaded; the report receives it as it is.
     */
    private String csvFilePath = null;

    public CMView(SingleFrameApplication app, CMConfig configuration, CMDatabase db) {
        super(app);
        this.configuration = configuration;
        this.db = db;
        // The table model must exist before initComponents, which attaches it to dataTable, and
        // getColumnNames needs configuration, which is set just above.
        tableModel = new CMTableModel(getColumnNames(), 100);
        initComponents();
        // Created after initComponents, because it needs dataTable.
        clipboard = new CMClipboard(dataTable, tableModel);
        // One listener serves all three items; they differ only by the action commands Copy, Cut
        // and Paste set in initComponents.
        copyMenuItem.addActionListener(clipboard);
        cutMenuItem.addActionListener(clipboard);
        pasteMenuItem.addActionListener(clipboard);
        // setSelected fires no action event, so marking the radio items here neither saves the
        // configuration nor reloads the database.
        enMenuItem.setSelected(configuration.getOption("language").equals("en"));
        csMenuItem.setSelected(configuration.getOption("language").equals("cs"));
        cMenuItem.setSelected(configuration.getOption("temperature").equals("C"));
        fMenuItem.setSelected(configuration.getOption("temperature").equals("F"));
        setComponent(mainPanel);
        setMenuBar(menuBar);
        // Called last because it starts the whole chain of category, products, defaults and
        // microorganisms, which needs every widget to exist.
        fillCategories();
    }

    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        categoryLabel = new javax.swing.JLabel();
        categoryComboBox = new javax.swing.JComboBox();
        productLabel = new javax.swing.JLabel();
        productComboBox = new javax.swing.JComboBox();
        microorgLabel = new javax.swing.JLabel();
        microorgComboBox = new javax.swing.JComboBox();
        pHLabel = new javax.swing.JLabel();
        pHSpinner = new javax.swing.JSpinner();
        refTempLabel = new javax.swing.JLabel();
        refTempSpinner = new javax.swing.JSpinner();
        ordersLabel = new javax.swing.JLabel();
        ordersSpinner = new javax.swing.JSpinner();
        preProcessTimeLabel = new javax.swing.JLabel();
        preProcessTimeSpinner = new javax.swing.JSpinner();
        dValueLabel = new javax.swing.JLabel();
        dValueField = new javax.swing.JTextField();
        zValueLabel = new javax.swing.JLabel();
        zValueField = new javax.swing.JTextField();
        requiredFLabel = new javax.swing.JLabel();
        requiredFField = new javax.swing.JTextField();
        realFLabel = new javax.swing.JLabel();
        realFField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        calculateButton = new javax.swing.JButton();
        graphButton = new javax.swing.JButton();
        reportButton = new javax.swing.JButton();
        tableScrollPane = new javax.swing.JScrollPane();
        dataTable = new javax.swing.JTable();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        importMenuItem = new javax.swing.JMenuItem();
        exitMenuItem = new javax.swing.JMenuItem();
        settingsMenu = new javax.swing.JMenu();
        languageMenu = new javax.swing.JMenu();
        enMenuItem = new javax.swing.JRadioButtonMenuItem();
        csMenuItem = new javax.swing.JRadioButtonMenuItem();
        temperatureMenu = new javax.swing.JMenu();
        cMenuItem = new javax.swing.JRadioButtonMenuItem();
        fMenuItem = new javax.swing.JRadioButtonMenuItem();
        languageButtonGroup = new javax.swing.ButtonGroup();
        temperatureButtonGroup = new javax.swing.ButtonGroup();
        tablePopupMenu = new javax.swing.JPopupMenu();
        copyMenuItem = new javax.swing.JMenuItem();
        cutMenuItem = new javax.swing.JMenuItem();
        pasteMenuItem = new javax.swing.JMenuItem();

        ResourceMap resourceMap = Application.getInstance(CMApp.class).getContext().getResourceMap(CMView.class);
        javax.swing.ActionMap actionMap = Application.getInstance(CMApp.class).getContext().getActionMap(CMView.class, this);

        mainPanel.setName("mainPanel"); // NOI18N
        // Column 0 holds the labels and column 1 the inputs; the table takes column 2.
        mainPanel.setLayout(new java.awt.GridBagLayout());

        categoryLabel.setText(resourceMap.getString("categoryLabel.text")); // NOI18N
        categoryLabel.setName("categoryLabel"); // NOI18N
        addRow(categoryLabel, categoryComboBox, 0);
        categoryComboBox.setName("categoryComboBox"); // NOI18N
        categoryComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                categoryComboBoxActionPerformed(evt);
            }
        });

        productLabel.setText(resourceMap.getString("productLabel.text")); // NOI18N
        productLabel.setName("productLabel"); // NOI18N
        addRow(productLabel, productComboBox, 1);
        productComboBox.setName("productComboBox"); // NOI18N
        productComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                productComboBoxActionPerformed(evt);
            }
        });

        microorgLabel.setText(resourceMap.getString("microorgLabel.text")); // NOI18N
        microorgLabel.setName("microorgLabel"); // NOI18N
        addRow(microorgLabel, microorgComboBox, 2);
        microorgComboBox.setName("microorgComboBox"); // NOI18N
        microorgComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                microorgComboBoxActionPerformed(evt);
            }
        });

        pHLabel.setText(resourceMap.getString("pHLabel.text")); // NOI18N
        pHLabel.setName("pHLabel"); // NOI18N
        addRow(pHLabel, pHSpinner, 3);
        // pH from 0 to 14 in steps of 0.1; each change refilters the microorganisms.
        pHSpinner.setModel(new SpinnerNumberModel(7.0d, 0.0d, 14.0d, 0.1d));
        pHSpinner.setName("pHSpinner"); // NOI18N
        pHSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                pHSpinnerStateChanged(evt);
            }
        });

        refTempLabel.setText(resourceMap.getString("refTempLabel.text")); // NOI18N
        refTempLabel.setName("refTempLabel"); // NOI18N
        addRow(refTempLabel, refTempSpinner, 4);
        // The wide range holds a reference temperature in either unit, for example 121.1 °C or
        // 249.98 °F.
        refTempSpinner.setModel(new SpinnerNumberModel(121.1d, -100.0d, 1000.0d, 0.1d));
        refTempSpinner.setName("refTempSpinner"); // NOI18N

        ordersLabel.setText(resourceMap.getString("ordersLabel.text")); // NOI18N
        ordersLabel.setName("ordersLabel"); // NOI18N
        addRow(ordersLabel, ordersSpinner, 5);
        // The number of decimal reductions, 1 to 100, which multiplies D into the required F.
        ordersSpinner.setModel(new SpinnerNumberModel(12, 1, 100, 1));
        ordersSpinner.setName("ordersSpinner"); // NOI18N

        preProcessTimeLabel.setText(resourceMap.getString("preProcessTimeLabel.text")); // NOI18N
        preProcessTimeLabel.setName("preProcessTimeLabel"); // NOI18N
        addRow(preProcessTimeLabel, preProcessTimeSpinner, 6);
        preProcessTimeSpinner.setModel(new SpinnerNumberModel(0, 0, 10000, 1));
        preProcessTimeSpinner.setName("preProcessTimeSpinner"); // NOI18N

        dValueLabel.setText(resourceMap.getString("dValueLabel.text")); // NOI18N
        dValueLabel.setName("dValueLabel"); // NOI18N
        addRow(dValueLabel, dValueField, 7);
        // The four value fields are filled only by code: D and z by showMicroorgValues, and the
        // two F-values by computeFValues.
        dValueField.setEditable(false);
        dValueField.setName("dValueField"); // NOI18N

        zValueLabel.setText(resourceMap.getString("zValueLabel.text")); // NOI18N
        zValueLabel.setName("zValueLabel"); // NOI18N
        addRow(zValueLabel, zValueField, 8);
        zValueField.setEditable(false);
        zValueField.setName("zValueField"); // NOI18N

        requiredFLabel.setText(resourceMap.getString("requiredFLabel.text")); // NOI18N
        requiredFLabel.setName("requiredFLabel"); // NOI18N
        addRow(requiredFLabel, requiredFField, 9);
        requiredFField.setEditable(false);
        requiredFField.setName("requiredFField"); // NOI18N

        realFLabel.setText(resourceMap.getString("realFLabel.text")); // NOI18N
        realFLabel.setName("realFLabel"); // NOI18N
        addRow(realFLabel, realFField, 10);
        realFField.setEditable(false);
        realFField.setName("realFField"); // NOI18N

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // Buttons and menu items are bound to @Action methods by name through the action map.
        calculateButton.setAction(actionMap.get("calculate")); // NOI18N
        calculateButton.setName("calculateButton"); // NOI18N
        buttonPanel.add(calculateButton);

        graphButton.setAction(actionMap.get("showGraph")); // NOI18N
        graphButton.setName("graphButton"); // NOI18N
        buttonPanel.add(graphButton);

        reportButton.setAction(actionMap.get("createReport")); // NOI18N
        reportButton.setName("reportButton"); // NOI18N
        buttonPanel.add(reportButton);

        // Weight 1 and the north-east anchor let the button panel take the spare height below row
        // 10, which keeps the input rows at the top.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 1.0;
        mainPanel.add(buttonPanel, gridBagConstraints);

        tableScrollPane.setName("tableScrollPane"); // NOI18N
        tableScrollPane.setPreferredSize(new java.awt.Dimension(420, 420));

        dataTable.setModel(tableModel);
        dataTable.setCellSelectionEnabled(true);
        dataTable.setName("dataTable"); // NOI18N
        // A typed value is kept when the user goes on to a button.
        dataTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        dataTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                dataTableMouseClicked(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                dataTableMouseClicked(evt);
            }
        });
        tableScrollPane.setViewportView(dataTable);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // Spans rows 0 to 11 so that the table stays beside all inputs and the button panel.
        gridBagConstraints.gridheight = 12;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 10, 10);
        mainPanel.add(tableScrollPane, gridBagConstraints);

        copyMenuItem.setText(resourceMap.getString("copyMenuItem.text")); // NOI18N
        // CMClipboard receives events from all three items, and these commands tell them apart.
        copyMenuItem.setActionCommand("Copy"); // NOI18N
        copyMenuItem.setName("copyMenuItem"); // NOI18N
        tablePopupMenu.add(copyMenuItem);

        cutMenuItem.setText(resourceMap.getString("cutMenuItem.text")); // NOI18N
        cutMenuItem.setActionCommand("Cut"); // NOI18N
        cutMenuItem.setName("cutMenuItem"); // NOI18N
        tablePopupMenu.add(cutMenuItem);

        pasteMenuItem.setText(resourceMap.getString("pasteMenuItem.text")); // NOI18N
        pasteMenuItem.setActionCommand("Paste"); // NOI18N
        pasteMenuItem.setName("pasteMenuItem"); // NOI18N
        tablePopupMenu.add(pasteMenuItem);

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        importMenuItem.setAction(actionMap.get("importCSV")); // NOI18N
        importMenuItem.setName("importMenuItem"); // NOI18N
        fileMenu.add(importMenuItem);
        fileMenu.addSeparator();

        // This class has no quit method; the action map of the application framework supplies the
        // Application's own quit action.
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        settingsMenu.setText(resourceMap.getString("settingsMenu.text")); // NOI18N
        settingsMenu.setName("settingsMenu"); // NOI18N

        languageMenu.setText(resourceMap.getString("languageMenu.text")); // NOI18N
        languageMenu.setName("languageMenu"); // NOI18N
        // One listener serves both language items and takes the language from the action command.
        java.awt.event.ActionListener languageListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                languageMenuItemActionPerformed(evt);
            }
        };

        // Inside a ButtonGroup, selecting one radio item deselects the other.
        languageButtonGroup.add(enMenuItem);
        enMenuItem.setText(resourceMap.getString("enMenuItem.text")); // NOI18N
        enMenuItem.setActionCommand("en"); // NOI18N
        enMenuItem.setName("enMenuItem"); // NOI18N
        enMenuItem.addActionListener(languageListener);
        languageMenu.add(enMenuItem);

        languageButtonGroup.add(csMenuItem);
        csMenuItem.setText(resourceMap.getString("csMenuItem.text")); // NOI18N
        csMenuItem.setActionCommand("cs"); // NOI18N
        csMenuItem.setName("csMenuItem"); // NOI18N
        csMenuItem.addActionListener(languageListener);
        languageMenu.add(csMenuItem);

        settingsMenu.add(languageMenu);

        temperatureMenu.setText(resourceMap.getString("temperatureMenu.text")); // NOI18N
        temperatureMenu.setName("temperatureMenu"); // NOI18N
        java.awt.event.ActionListener temperatureListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                temperatureMenuItemActionPerformed(evt);
            }
        };

        temperatureButtonGroup.add(cMenuItem);
        cMenuItem.setText(resourceMap.getString("cMenuItem.text")); // NOI18N
        cMenuItem.setActionCommand("C"); // NOI18N
        cMenuItem.setName("cMenuItem"); // NOI18N
        cMenuItem.addActionListener(temperatureListener);
        temperatureMenu.add(cMenuItem);

        temperatureButtonGroup.add(fMenuItem);
        fMenuItem.setText(resourceMap.getString("fMenuItem.text")); // NOI18N
        fMenuItem.setActionCommand("F"); // NOI18N
        fMenuItem.setName("fMenuItem"); // NOI18N
        fMenuItem.addActionListener(temperatureListener);
        temperatureMenu.add(fMenuItem);

        settingsMenu.add(temperatureMenu);

        menuBar.add(settingsMenu);
    }

    /**
     * Puts a label in column 0 and its input in column 1 of the given row.
     */
    private void addRow(javax.swing.JComponent label, javax.swing.JComponent input, int row) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        mainPanel.add(label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(input, gridBagConstraints);
    }

    /**
     * The temperature header is filled with the current unit, C or F, so it is rebuilt whenever
     * the unit changes.
     */
    private Object[] getColumnNames() {
        ResourceMap resourceMap = getResourceMap();
        return new Object[] {resourceMap.getString("timeColumn.text"),
                resourceMap.getString("tempColumn.text", configuration.getOption("temperature")),
                resourceMap.getString("fValueColumn.text")};
    }

    private void fillCategories() {
        categoryComboBox.setModel(new DefaultComboBoxModel(db.getCategories().toArray()));
        fillProducts();
    }

    private void fillProducts() {
        String category = (String) categoryComboBox.getSelectedItem();
        // With no category the product list is empty, and setProductDefaults then only refills the
        // microorganisms.
        List products = category == null ? new ArrayList() : db.getProducts(category);
        productComboBox.setModel(new DefaultComboBoxModel(products.toArray()));
        setProductDefaults();
    }

    /**
     * pH, reference temperature, pre-processing time and microorganism of the chosen product.
     */
    private void setProductDefaults() {
        String product = (String) productComboBox.getSelectedItem();
        if (product == null) {
            fillMicroorganisms();
            return;
        }
        // Indices as they are used below: 0 pH, 1 reference temperature in °C, 2 microorganism, 3
        // pre-processing time; a null pH leaves every widget as it is.
        String[] defaults = db.getDefaults(product);
        if (defaults[0] == null)
            return;
        // Set first, but setMicroorgValues at the end of fillMicroorganisms replaces it with the
        // microorganism's own reference temperature whenever one is selected.
        refTempSpinner.setValue((double) toUnit(Float.parseFloat(defaults[1])));
        preProcessTimeSpinner.setValue(Integer.parseInt(defaults[3]));
        // If the new pH differs, the spinner's listener already refilters the microorganisms; the
        // call below also covers an unchanged pH, which fires no event.
        pHSpinner.setValue(Double.parseDouble(defaults[0]));
        fillMicroorganisms();
        microorgComboBox.setSelectedItem(defaults[2]);
    }

    /**
     * The microorganisms that grow at the pH; the chosen one stays chosen if it is still there.
     */
    private void fillMicroorganisms() {
        Object selected = microorgComboBox.getSelectedItem();
        // Filtered by the current pH and product; the product may be null when the product list is
        // empty.
        List microorgs = db.getMicroOrganismsBypH(getpH(), (String) productComboBox.getSelectedItem());
        DefaultComboBoxModel model = new DefaultComboBoxModel(microorgs.toArray());
        // If the previous choice is no longer listed, the new model keeps its own default, the
        // first microorganism, or none when the list is empty.
        if (microorgs.contains(selected))
            model.setSelectedItem(selected);
        // The selection is settled before the model is installed, so the combo box shows the final
        // choice at once.
        microorgComboBox.setModel(model);
        setMicroorgValues();
    }

    private void setMicroorgValues() {
        String microorg = (String) microorgComboBox.getSelectedItem();
        showMicroorgValues();
        if (microorg != null)
            refTempSpinner.setValue((double) toUnit(db.getRefTemp(microorg)));
    }

    private void showMicroorgValues() {
        String microorg = (String) microorgComboBox.getSelectedItem();
        // D is shown with two decimals and left empty when no microorganism is selected.
        dValueField.setText(microorg == null ? "" : format(db.getD(microorg)));
        // z is a temperature difference, so it is converted without the 32-degree offset: 10 °C
        // becomes 18 °F.
        zValueField.setText(microorg == null ? "" : format(toUnitDifference(db.getZ(microorg))));
    }

    private boolean isFahrenheit() {
        return configuration.getOption("temperature").equals("F");
    }

    /**
     * The database's temperatures are in degrees C.
     */
    private float toUnit(float celsius) {
        // Example: 121.1 °C becomes 121.1 × 9 / 5 + 32 = 249.98 °F.
        return isFahrenheit() ? celsius * 9 / 5 + 32 : celsius;
    }

    private float toUnitDifference(float celsius) {
        return isFahrenheit() ? celsius * 9 / 5 : celsius;
    }

    private float getpH() {
        return ((Number) pHSpinner.getValue()).floatValue();
    }

    private float getRefTemp() {
        return ((Number) refTempSpinner.getValue()).floatValue();
    }

    private String format(float value) {
        // Two decimals in the default locale, so 3.14159 becomes "3.14", or "3,14" where the
        // decimal separator is a comma.
        return new DecimalFormat("0.00").format(value);
    }

    private void categoryComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        fillProducts();
    }

    private void productComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        setProductDefaults();
    }

    private void microorgComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
        setMicroorgValues();
    }

    private void pHSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        fillMicroorganisms();
    }

    /**
     * The popup's Paste goes to the clicked cell.
     */
    private void dataTableMouseClicked(java.awt.event.MouseEvent evt) {
        // The popup trigger comes on mouse press on some platforms and on release on others, so
        // the listener calls this method for both.
        if (!evt.isPopupTrigger())
            return;
        // The clicked cell is handed to the clipboard before the menu appears, so a later Paste
        // knows where to go.
        clipboard.setMouseRow(dataTable.rowAtPoint(evt.getPoint()));
        clipboard.setMouseColumn(dataTable.columnAtPoint(evt.getPoint()));
        tablePopupMenu.show(dataTable, evt.getX(), evt.getY());
    }

    /**
     * The database of the new language is loaded at once; the locale follows at the next start.
     */
    private void languageMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        String language = evt.getActionCommand();
        // Choosing the current language again does nothing.
        if (language.equals(configuration.getOption("language")))
            return;
        // The choice is saved first, then the database of the new language is loaded, and the
        // refill shows its names at once.
        configuration.setOption("language", language);
        configuration.saveConfig();
        db.reloadDBFile(language);
        fillCategories();
    }

    /**
     * The reference temperature is converted; the table's values stay as typed.
     */
    private void temperatureMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        String unit = evt.getActionCommand();
        if (unit.equals(configuration.getOption("temperature")))
            return;
        // Read before the option changes, because the conversion depends on the old unit.
        float refTemp = getRefTemp();
        configuration.setOption("temperature", unit);
        configuration.saveConfig();
        // 121.1 °C becomes 249.98 °F, and (249.98 − 32) × 5 / 9 gives back 121.1 °C.
        refTempSpinner.setValue((double) (isFahrenheit() ? refTemp * 9 / 5 + 32 : (refTemp - 32) * 5 / 9));
        // D and z are shown again in the new unit, and the temperature header is renamed.
        showMicroorgValues();
        tableModel.setColumnIdentifiers(getColumnNames());
    }

    @Action
    public void calculate() {
        computeFValues();
    }

    /**
     * Required F = D x number of decimal reductions. Achieved F sums the mean lethal rate
     * 10^((T - Tref) / z) of each two rows times their time step in minutes. False, with a
     * message, when fewer than two rows hold numbers.
     */
    private boolean computeFValues() {
        // getNumberData counts only the rows where both time and temperature parse; at least two
        // are needed to form an interval.
        if (tableModel.getNumberData()[0].length < 2) {
            showMessage("errMsgFewRows.text");
            return false;
        }
        String microorg = (String) microorgComboBox.getSelectedItem();
        float refTemp = getRefTemp();
        // z is converted to the current unit, so it matches the reference temperature and the
        // table's temperatures.
        float z = toUnitDifference(db.getZ(microorg));
        float fValue = 0;
        float lastTime = 0;
        float lastRate = 0;
        // The first usable row adds no area; it only sets the start time and rate.
        boolean first = true;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Float time = tableModel.getNumberAt(i, 0);
            Float temp = tableModel.getNumberAt(i, 1);
            // A row without both numbers gets an empty F cell and is skipped, so the next interval
            // runs from the last usable row, bridging the gap.
            if (time == null || temp == null) {
                tableModel.setValueAt(null, i, 2);
                continue;
            }
            // Example: at T = 111.1, Tref = 121.1 and z = 10 the rate is 10^(−1) = 0.1.
            float rate = (float) Math.pow(10, (temp - refTemp) / z);
            if (!first)
                fValue += (rate + lastRate) / 2 * (time / 60 - lastTime);
            first = false;
            // Table times are in seconds, so the divisor 60 turns them into minutes.
            lastTime = time / 60;
            lastRate = rate;
            // Each usable row shows the running total, so the first one shows 0.00.
            tableModel.setValueAt(format(fValue), i, 2);
        }
        // For example, D = 0.21 and 12 reductions give a required F of 2.52.
        requiredFField.setText(format(db.getD(microorg) * ((Number) ordersSpinner.getValue()).intValue()));
        realFField.setText(format(fValue));
        return true;
    }

    @Action
    public void showGraph() {
        // A graph needs at least one row in which both numbers parse.
        if (tableModel.getNumberData()[0].length == 0) {
            showMessage("errMsgNoRows.text");
            return;
        }
        new CMGraph(getFrame(), tableModel, configuration.getOption("temperature")).showGraph(getFrame());
    }

    @Action
    public void createReport() {
        // Runs the calculation first, so the report always carries F-values of the current table;
        // on too few rows it stops after the error message.
        if (!computeFValues())
            return;
        CMReportModel reportModel = new CMReportModel(configuration);
        reportModel.setProduct((String) productComboBox.getSelectedItem());
        reportModel.setMikroorg((String) microorgComboBox.getSelectedItem());
        reportModel.setpHvalue(getpH());
        reportModel.setRefTemp(getRefTemp());
        reportModel.setOrdersValue(((Number) ordersSpinner.getValue()).intValue());
        reportModel.setPreProcessTime(((Number) preProcessTimeSpinner.getValue()).intValue());
        // Takes the formatted texts that computeFValues has just written.
        reportModel.setRequiredFValue(requiredFField.getText());
        reportModel.setRealFValue(realFField.getText());
        reportModel.setCSVFilePath(csvFilePath);
        // A separate CMGraph is made only to supply the report's image.
        reportModel.setImage(new CMGraph(getFrame(), tableModel, configuration.getOption("temperature")).getImageForReport());
        CMReportBox reportBox = new CMReportBox(getFrame(), reportModel);
        reportBox.setLocationRelativeTo(getFrame());
        reportBox.setVisible(true);
    }

    @Action
    public void importCSV() {
        JFileChooser fileChooser = new JFileChooser();
        // Lists only files ending in .csv or .txt.
        fileChooser.setFileFilter(new FileNameExtensionFilter(getResourceMap().getString("csvFileFilter.text"), "csv", "txt"));
        if (fileChooser.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        File file = fileChooser.getSelectedFile();
        List<String> lines = new ArrayList<String>();
        try {
            // FileReader reads with the platform's default character set.
            BufferedReader in = new BufferedReader(new FileReader(file));
            try {
                String line;
                // Lines that are empty or hold only whitespace are dropped, so a trailing blank
                // line never reaches the CSV model.
                while ((line = in.readLine()) != null)
                    if (line.trim().length() > 0)
                        lines.add(line);
            } finally {
                // Closed in finally, so the file is released even when readLine throws.
                in.close();
            }
        } catch (IOException e) {
            // On a read error the table and csvFilePath stay as they were.
            showMessage("errMsgReadFile.text");
            return;
        }
        CMCSVDataModel csvModel = new CMCSVDataModel(lines.toArray(new String[0]), configuration.getOption("temperature"));
        CMCSVImportBox importBox = new CMCSVImportBox(getFrame(), csvModel);
        importBox.setLocationRelativeTo(getFrame());
        // The dialog is modal, so setVisible returns only after it closes, and the load flag can
        // be read just below.
        importBox.setVisible(true);
        if (!csvModel.getLoad())
            return;
        // Only the columns checked in the dialog are taken; when neither is checked the table
        // stays unchanged.
        String[] times = csvModel.getImportTime() ? csvModel.getTime() : null;
        String[] temps = csvModel.getImportTemp() ? csvModel.getTemp(configuration.getOption("temperature")) : null;
        if (times == null && temps == null)
            return;
        // The table is resized to the imported row count, taken from the times when present and
        // otherwise from the temperatures.
        int rows = times != null ? times.length : temps.length;
        tableModel.setRowCount(rows);
        for (int i = 0; i < rows; i++) {
            if (times != null)
                tableModel.setValueAt(times[i], i, 0);
            if (temps != null)
                tableModel.setValueAt(temps[i], i, 1);
            // Old F-values no longer match the new data, so they are cleared.
            tableModel.setValueAt(null, i, 2);
        }
        // Recorded only after a load that changed the table, for use by the report.
        csvFilePath = file.getAbsolutePath();
    }

    private void showMessage(String key) {
        // The message text comes from the given resource key, under the shared title
        // errMsgData.title.
        JOptionPane.showMessageDialog(getFrame(), getResourceMap().getString(key),
                getResourceMap().getString("errMsgData.title"), JOptionPane.ERROR_MESSAGE);
    }

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JRadioButtonMenuItem cMenuItem;
    private javax.swing.JButton calculateButton;
    private javax.swing.JComboBox categoryComboBox;
    private javax.swing.JLabel categoryLabel;
    private javax.swing.JMenuItem copyMenuItem;
    private javax.swing.JRadioButtonMenuItem csMenuItem;
    private javax.swing.JMenuItem cutMenuItem;
    private javax.swing.JTextField dValueField;
    private javax.swing.JLabel dValueLabel;
    private javax.swing.JTable dataTable;
    private javax.swing.JRadioButtonMenuItem enMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JRadioButtonMenuItem fMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JButton graphButton;
    private javax.swing.JMenuItem importMenuItem;
    private javax.swing.ButtonGroup languageButtonGroup;
    private javax.swing.JMenu languageMenu;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JComboBox microorgComboBox;
    private javax.swing.JLabel microorgLabel;
    private javax.swing.JLabel ordersLabel;
    private javax.swing.JSpinner ordersSpinner;
    private javax.swing.JLabel pHLabel;
    private javax.swing.JSpinner pHSpinner;
    private javax.swing.JMenuItem pasteMenuItem;
    private javax.swing.JLabel preProcessTimeLabel;
    private javax.swing.JSpinner preProcessTimeSpinner;
    private javax.swing.JComboBox productComboBox;
    private javax.swing.JLabel productLabel;
    private javax.swing.JTextField realFField;
    private javax.swing.JLabel realFLabel;
    private javax.swing.JLabel refTempLabel;
    private javax.swing.JSpinner refTempSpinner;
    private javax.swing.JButton reportButton;
    private javax.swing.JTextField requiredFField;
    private javax.swing.JLabel requiredFLabel;
    private javax.swing.JMenu settingsMenu;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JPopupMenu tablePopupMenu;
    private javax.swing.ButtonGroup temperatureButtonGroup;
    private javax.swing.JMenu temperatureMenu;
    private javax.swing.JTextField zValueField;
    private javax.swing.JLabel zValueLabel;
}
