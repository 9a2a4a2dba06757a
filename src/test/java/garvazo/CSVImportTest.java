/*
 * Tests CSV import in two ways. The first drives the import through the running main window: pick
 * a temp file, set the dialog, then confirm or cancel and check the data table. The second calls
 * CMCSVDataModel setters directly and checks the parsed time and temperature columns. Both GUI
 * steps use the one program GuiSupport.start keeps for the whole JVM, so table state carries from
 * the first import to the second.
 */
package garvazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class CSVImportTest {

    private File write(String text) throws Exception {
        // getBytes uses the platform charset, which is harmless here because the test text is
        // plain ASCII.
        File file = File.createTempFile("course", ".csv");
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private void startImport(JFrame frame, File file) throws Exception {
        // The menu item opens a modal file chooser, so it is clicked without waiting; chooseFile
        // then answers the chooser, and waitFor returns once the import dialog holding jButton1 is
        // shown.
        GuiSupport.clickLater(GuiSupport.menuItem(frame, "importMenuItem"));
        GuiSupport.chooseFile(file);
        GuiSupport.waitFor("jButton1", JButton.class);
    }

    /**
     * Waits until the dialog holding the button has gone and queued events have run, so the
     * assertions read the table after the dialog's action finished.
     */
    private void press(String name) throws Exception {
        GuiSupport.clickLater(GuiSupport.findInWindows(name, JButton.class));
        GuiSupport.waitClosed(name);
    }

    @Test
    public void importLoadsTheCourseAndCancelLeavesTheTable() throws Exception {
        JFrame frame = GuiSupport.start();
        JTable table = GuiSupport.find(frame, "dataTable", JTable.class);
        // Three rows one minute apart, with a semicolon between fields and a comma as decimal
        // mark; times become seconds from the first row, giving 0.000, 60.000 and 120.000.
        startImport(frame, write("12:00:00;20,5\n12:01:00;85,0\n12:02:00;121,1\n"));
        GuiSupport.edt(new Runnable() {
            public void run() {
                GuiSupport.findInWindows("jComboBox2", JComboBox.class).setSelectedItem(",");
            }
        });
        press("jButton1");
        assertEquals(3, table.getRowCount());
        assertEquals("0.000", table.getValueAt(0, 0));
        assertEquals("120.000", table.getValueAt(2, 0));
        assertEquals("20.5", table.getValueAt(0, 1));
        assertEquals("121.1", table.getValueAt(2, 1));
        GuiSupport.click(GuiSupport.find(frame, "calculateButton", JButton.class));
        assertEquals("0.50", GuiSupport.find(frame, "realFField", JTextField.class).getText());

        // A second file is chosen and then cancelled; the table must still hold the three rows
        // from the first import.
        startImport(frame, write("12:00:00;50\n"));
        press("jButton2");
        assertEquals(3, table.getRowCount());
        assertEquals("20.5", table.getValueAt(0, 1));
    }

    @Test
    public void fileSettingsChooseLinesColumnsTimeFormatAndUnit() {
        // The default locale is restored in finally because it is global to the JVM and other
        // tests run after this one.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            String[] lines = {"time,temp,note", "01:30,212.0,a", "02:00,50.0,b", "03:00,-4.0,c", "x"};
            CMCSVDataModel csv = new CMCSVDataModel(lines, "C");
            csv.setColumnSeparator(",");
            // Counts columns by splitting on the separator set just before, giving 3 for
            // "time,temp,note".
            csv.setNumberOfCols();
            assertEquals(3, csv.getNumberOfCols());
            csv.setStartFromLine(2);
            csv.setStepLine(2);
            csv.setTimeFormat("(m)mm:ss");
            csv.setTempUnit("F");
            csv.setDecimalSeparator(".");
            // Times are relative to the first line taken: 01:30 is 90 s and 03:00 is 180 s, giving
            // 0 and 90.
            assertArrayEquals(new String[] {"0.000", "90.000"}, csv.getTime());
            // Fahrenheit converted to Celsius with two decimals: 212 becomes 100.00 and -4 becomes
            // -20.00.
            assertArrayEquals(new String[] {"100.00", "-20.00"}, csv.getTemp("C"));
            // Asking for the file's own unit returns the text as written, with no reformatting.
            assertArrayEquals(new String[] {"212.0", "-4.0"}, csv.getTemp("F"));
            javax.swing.table.DefaultTableModel preview = csv.getTableModelPreview("Time", "Temperature");
            assertEquals("Temperature", preview.getColumnName(1));
            assertEquals("212.0", preview.getValueAt(0, 1));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
