/*
 * Modal dialog that fills the header fields of a shared CMReportModel and asks for a target file.
 * The model then writes the PDF, which may be opened in the system's default viewer. The four
 * editable combo boxes get their models from PersistenceManager at construction. The save action
 * runs in a fixed order: fill the model, pick a file, check the folder, write the PDF, optionally
 * open it, save persistence and close. Cancelling the chooser, an unwritable folder or a PDF
 * failure returns early, so persistence is not saved and the dialog stays open.
 */
package garvazo;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class CMReportBox extends javax.swing.JDialog {

    /**
     * Used only by selectFile for the chooser title and filter text; it is assigned after
     * initComponents runs, so initComponents reads its own local map instead.
     */
    private ResourceMap resourceMap;
    /**
     * Parent window for the file chooser and for every error message box.
     */
    private Frame mainFrame;
    /**
     * Supplied by the caller and shared with it; buttonClickSave overwrites only the header
     * fields, while the product, pH, temperature and F-value fields read by createPDF keep
     * whatever the caller set.
     */
    private CMReportModel reportModel;
    /**
     * Indices 0 to 3 go to jComboBox2 to jComboBox5 (operator, shift, machine, batch), so the
     * array needs at least four entries or the constructor throws.
     */
    private DefaultComboBoxModel[] models;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JCheckBox jCheckBox2;
    private javax.swing.JComboBox jComboBox2;
    private javax.swing.JComboBox jComboBox3;
    private javax.swing.JComboBox jComboBox4;
    private javax.swing.JComboBox jComboBox5;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
    private javax.swing.JTextField jTextField1;
    
    public CMReportBox(Frame mainframe, CMReportModel reportModel) {
        super(mainframe);
        initComponents();
        pack();
        // Replaces the resource-map text placed in initComponents with today's date in the default
        // locale's default date style, so the field opens prefilled but stays editable.
        jTextField1.setText(SimpleDateFormat.getDateInstance().format(new Date()));
        this.resourceMap = Application.getInstance(CMApp.class).getContext().getResourceMap(CMReportBox.class);
        this.mainFrame = mainframe;
        this.reportModel = reportModel;
        // Without OPEN support the "open after save" box is disabled; buttonClickSave also tests
        // isEnabled, so a disabled box never leads to openPDF.
        if (!(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)))
            jCheckBox2.setEnabled(false);
        /* Vygeneruje ComboBoxy hodnotami z Persistence */
        models = PersistenceManager.getInstance().getComboBoxModel();
        // The combos are editable, so the value read on save may be typed text that is not in
        // these models.
        jComboBox2.setModel(models[0]);
        jComboBox3.setModel(models[1]);
        jComboBox4.setModel(models[2]);
        jComboBox5.setModel(models[3]);
    }

    /**
     * Builds three panels stacked vertically: a grid with labels in column 0 and inputs in column
     * 1 (date row 0, combos rows 1 to 4, text area row 5), a panel with the two check boxes, and a
     * right-aligned button row.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jComboBox5 = new javax.swing.JComboBox<String>();
        jTextField1 = new javax.swing.JTextField();
        jComboBox4 = new javax.swing.JComboBox<String>();
        jComboBox2 = new javax.swing.JComboBox<String>();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jComboBox3 = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jCheckBox2 = new javax.swing.JCheckBox();
        jCheckBox1 = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jButton2 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();

        // Local map shadowing the field, which is still null here because the constructor assigns
        // it only after this method returns.
        ResourceMap resourceMap = Application.getInstance(CMApp.class).getContext().getResourceMap(CMReportBox.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        // Adds 78 pixels to this label's width, which widens the whole label column because every
        // label shares column 0.
        gridBagConstraints.ipadx = 78;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(jLabel5, gridBagConstraints);

        jComboBox5.setEditable(true);
        jComboBox5.setName("jComboBox5"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jComboBox5, gridBagConstraints);

        jTextField1.setText(resourceMap.getString("jTextField1.text")); // NOI18N
        jTextField1.setName("jTextField1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jTextField1, gridBagConstraints);

        jComboBox4.setEditable(true);
        jComboBox4.setName("jComboBox4"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jComboBox4, gridBagConstraints);

        jComboBox2.setEditable(true);
        jComboBox2.setName("jComboBox2"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jComboBox2, gridBagConstraints);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextArea1.setColumns(50);
        jTextArea1.setRows(10);
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane1.setViewportView(jTextArea1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        jComboBox3.setEditable(true);
        jComboBox3.setName("jComboBox3"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        jPanel1.add(jComboBox3, gridBagConstraints);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(jLabel1, gridBagConstraints);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(jLabel2, gridBagConstraints);

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(jLabel3, gridBagConstraints);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(jLabel4, gridBagConstraints);

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Keeps the description label at the top of the tall text-area row instead of centred
        // beside it.
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        jPanel1.add(jLabel6, gridBagConstraints);

        getContentPane().add(jPanel1);

        jPanel2.setAlignmentX(javax.swing.JPanel.RIGHT_ALIGNMENT);
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.GridBagLayout());

        jCheckBox2.setText(resourceMap.getString("jCheckBox2.text")); // NOI18N
        jCheckBox2.setName("jCheckBox2"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        jPanel2.add(jCheckBox2, gridBagConstraints);

        jCheckBox1.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        jCheckBox1.setName("jCheckBox1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        jPanel2.add(jCheckBox1, gridBagConstraints);

        getContentPane().add(jPanel2);

        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // Actions are looked up by name, so these strings must match the @Action method names
        // below or the buttons get no action.
        javax.swing.ActionMap actionMap = Application.getInstance(CMApp.class).getContext().getActionMap(CMReportBox.class, this);
        jButton2.setAction(actionMap.get("buttonClickCancel")); // NOI18N
        // Set after setAction so the resource text replaces the label the action supplied.
        jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N
        jButton2.setMaximumSize(new java.awt.Dimension(70, 33));
        jButton2.setMinimumSize(new java.awt.Dimension(70, 33));
        jButton2.setName("jButton2"); // NOI18N
        jButton2.setPreferredSize(new java.awt.Dimension(70, 33));
        jPanel3.add(jButton2);

        jButton1.setAction(actionMap.get("buttonClickSave")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setMaximumSize(new java.awt.Dimension(120, 33));
        jButton1.setMinimumSize(new java.awt.Dimension(120, 33));
        jButton1.setName("jButton1"); // NOI18N
        jButton1.setPreferredSize(new java.awt.Dimension(120, 33));
        jPanel3.add(jButton1);

        getContentPane().add(jPanel3);
    }

    @Action
    public void buttonClickSave() {

        /* Uloží data do zásobníku, zjistí umístění souboru, vytvoří PDF a případně
         rovnou zobrazí uživateli k nahlédnutí */

        // Naplní reportModel daty
        reportModel.setDate(jTextField1.getText());
        // getSelectedItem returns null when the combo is empty and nothing was typed; that null is
        // stored in the model as is.
        reportModel.setOperator((String)jComboBox2.getSelectedItem());
        reportModel.setShift((String)jComboBox3.getSelectedItem());
        reportModel.setMachine((String)jComboBox4.getSelectedItem());
        reportModel.setBatch((String)jComboBox5.getSelectedItem());
        reportModel.setAddGraph(jCheckBox1.isSelected());
        reportModel.setDescText(jTextArea1.getText());

        // Null means the user cancelled or refused to overwrite; returning keeps the dialog open
        // with its entries intact.
        File selectedFile = selectFile();
        if (selectedFile == null) return;
        File parent = selectedFile.getParentFile();
        // Only the folder's write permission is checked here; overwriting an existing file was
        // already confirmed in selectFile.
        if (parent.canWrite()==false){
            JOptionPane.showMessageDialog(mainFrame,parent.getAbsolutePath()+ " is not writable!", "GarvaZo - Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Vytvořit PDF soubor
        try {
            // On a failure the error is shown and the dialog stays open, as for an unwritable folder.
            reportModel.createPDF(selectedFile);
        } catch (FileNotFoundException fe){
            // Raised when FileOutputStream cannot create or open the target, for example when
            // another program holds it; only the message is shown.
            JOptionPane.showMessageDialog(mainFrame, fe.getMessage(), "GarvaZo - Error",JOptionPane.ERROR_MESSAGE);
            return;
        } catch (Exception e) {
            // Any other PDF failure prints its stack trace and shows the exception text, then
            // returns before persistence is saved.
            e.printStackTrace();
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "GarvaZo - Error",JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The isEnabled test covers platforms where the constructor disabled the box because
        // Desktop cannot open files.
        if (jCheckBox2.isSelected() && jCheckBox2.isEnabled() == true){
            // zobrazí vytvořené PDF uživateli k nahlédnutí
           openPDF(selectedFile);
        }

        // Reached only when the PDF was written. The early returns above skip this save and
        // leave the dialog open.
        PersistenceManager.getInstance().save();

        // uzavřít okno po vygenerování reportu
        dispose();
    }

    /**
     * Returns the chosen file, or null when the user cancels or declines to overwrite an existing
     * file. The proposed name follows report_dd-MM-yyyy.pdf, with the day first; Locale.ENGLISH
     * gives the same result whatever the default locale.
     */
    private File selectFile(){

        // Dialog s nastavením cesty a názvu souboru
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle(resourceMap.getString("saveDialogTitle.text"));
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        // Navrhnutelný název souboru
        fileChooser.setSelectedFile(new File("report_"
                + new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH).format(new Date())
                + ".pdf"));
        // Filtr pro zobrazení *.pdf souborů
        FileFilter filter = new FileNameExtensionFilter(resourceMap.getString("msgFileFilter0.text"), "pdf");
        // The filter only limits which files are listed; a name typed without .pdf is returned
        // exactly as typed.
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        // The approve button carries the same resource text as the dialog title.
        int select = fileChooser.showDialog(mainFrame, resourceMap.getString("saveDialogTitle.text"));
        if (select == JFileChooser.APPROVE_OPTION){
            // kontrola jestli chce uživatel upravit existující soubor nebo ne
            File checkFile = fileChooser.getSelectedFile();
            // For an existing file the user must confirm; Yes returns it, while No or closing the
            // box returns null and aborts the save.
            if (checkFile.exists()){
                int question = JOptionPane.showConfirmDialog(this, "Soubor "
                        + checkFile.getName() + " existuje. P\u0159epsat?",
                        "GarvaZo", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (question == JOptionPane.YES_OPTION) return checkFile;
                else return null;
            }
            else return checkFile;
        }
        else return null;
    }
    /**
     * Metoda otevírá vytvořené PDF v defaultním přopojení za pomoci třídy Desktop.
     * @param selectedFile objekt v file systemu PDF souboru
     */
    private void openPDF(File selectedFile){
        try{
            // Uses the application the operating system associates with the file.
            Desktop.getDesktop().open(selectedFile);
        } catch (Exception e){
            // A failure here is only reported; openPDF returns nothing, so buttonClickSave still
            // saves persistence and closes the dialog after the report was written.
            JOptionPane.showMessageDialog(mainFrame, "Nepoda\u0159ilo se otev\u0159\u00edt soubor "
                    + selectedFile.getName(), "GarvaZo - Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    @Action
    public void buttonClickCancel() {
        // Closes without filling the model or calling PersistenceManager save.
        dispose();
    }
}
