/*
 * Keeps four lists of values typed into reports in combo box models shared through one lazily
 * created instance. The lists are loaded once from a serialized String[][] file in the config
 * directory. On save, each model's new selection is appended and the whole file is rewritten.
 * getComboBoxModel hands out the live array, so every combo box bound to it sees the same lists. A
 * failed read leaves the lists empty, and a failed write only prints a message.
 */
package garvazo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.DefaultComboBoxModel;

/**
 * Remembers the operators, shifts, machines and batches typed into reports, in a file beside
 * garvazo.cfg.
 */
public class PersistenceManager {

    private static PersistenceManager instance = null;
    /**
     * Index order is fixed, as given on getComboBoxModel, and matches the row order of the array
     * in the file.
     */
    private DefaultComboBoxModel[] models = new DefaultComboBoxModel[4];
    private File file;

    private PersistenceManager() {
        file = new File(CMConfig.getConfigDirPath(), "report_values.dat");
        // Four empty rows are the fallback: values is replaced only when readObject succeeds, so a
        // missing or unreadable file yields empty lists.
        String[][] values = new String[4][0];
        if (file.isFile()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    values = (String[][]) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                System.out.println("Unable to read " + file.getAbsolutePath());
            }
        }
        for (int i = 0; i < models.length; i++) {
            models[i] = new DefaultComboBoxModel(values[i]);
            // DefaultComboBoxModel built from an array selects its first element, so the selection
            // is cleared to make each box start blank.
            models[i].setSelectedItem(null);
        }
    }

    /**
     * Synchronized so two threads calling it first still create only one instance.
     */
    public static synchronized PersistenceManager getInstance() {
        if (instance == null)
            instance = new PersistenceManager();
        return instance;
    }

    /**
     * Operator, shift, machine and batch, in this order.
     */
    public DefaultComboBoxModel[] getComboBoxModel() {
        // Returns the array itself, not a copy, so changes made through it are what save writes.
        return models;
    }

    /**
     * Adds each selected item that is new and not empty to its list, then writes the file.
     */
    public void save() {
        String[][] values = new String[models.length][];
        for (int i = 0; i < models.length; i++) {
            Object item = models[i].getSelectedItem();
            // Blank or whitespace-only text is skipped, and getIndexOf compares with equals, so
            // choosing an existing value again adds nothing.
            if (item != null && item.toString().trim().length() > 0 && models[i].getIndexOf(item) < 0)
                models[i].addElement(item);
            // Each row is rebuilt from the whole model, so the file always holds the complete
            // lists and replaces the previous contents.
            values[i] = new String[models[i].getSize()];
            for (int j = 0; j < values[i].length; j++)
                values[i][j] = models[i].getElementAt(j).toString();
        }
        try {
            // The stream is closed in finally even if writeObject fails; an added item stays in
            // memory when the write fails.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(values);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            System.out.println("Unable to write " + file.getAbsolutePath());
        }
    }
}
