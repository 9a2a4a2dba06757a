/*
 * Tests the main window through the shared running program. Choosing a product should fill the
 * process defaults, and the pH should limit which microorganisms are offered and set their D and z
 * values. The table clipboard is driven with Ctrl key events and a right-click popup. Each
 * clipboard step first resets the table with clearAndSelect, because the program and its table
 * persist between tests. Steps that make the program show a message box are sent with keyLater and
 * answered by GuiSupport.closeMessage.
 */
package garvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

public class MainWindowTest {

    private JFrame frame;
    private JTable table;

    @Before
    public void setUp() throws Exception {
        // The program is started once per JVM, so each test gets the same frame and whatever state
        // earlier tests left.
        frame = GuiSupport.start();
        table = GuiSupport.find(frame, "dataTable", JTable.class);
    }

    private void select(final String comboName, final String item) throws Exception {
        // The selection is made on the event thread and waited for, so listeners that update other
        // fields have run before any assertion.
        final JComboBox combo = GuiSupport.find(frame, comboName, JComboBox.class);
        GuiSupport.edt(new Runnable() {
            public void run() {
                combo.setSelectedItem(item);
            }
        });
    }

    private String text(String name) {
        return GuiSupport.find(frame, name, JTextField.class).getText();
    }

    private Object spinner(String name) {
        return GuiSupport.find(frame, name, JSpinner.class).getValue();
    }

    @Test
    public void productFillsItsDefaultsAndMicroorganism() throws Exception {
        select("categoryComboBox", "Dairy products");
        select("productComboBox", "Milk");
        // A tolerance is used because the spinner value is a floating-point number.
        assertEquals(6.7, ((Number) spinner("pHSpinner")).doubleValue(), 1e-6);
        // Compared as objects against an autoboxed Integer, so the spinner must hold an Integer,
        // not a Double.
        assertEquals(2, spinner("preProcessTimeSpinner"));
        assertEquals("Listeria monocytogenes",
                GuiSupport.find(frame, "microorgComboBox", JComboBox.class).getSelectedItem());
        assertEquals(70, ((Number) spinner("refTempSpinner")).doubleValue(), 1e-4);
        assertEquals("0.30", text("dValueField"));
        assertEquals("7.50", text("zValueField"));
    }

    @Test
    public void pHChoosesTheMicroorganismsOfferedAndEachShowsItsValues() throws Exception {
        select("categoryComboBox", "Canned vegetables");
        select("productComboBox", "Sweet corn");
        final JSpinner pH = GuiSupport.find(frame, "pHSpinner", JSpinner.class);
        final JComboBox microorgs = GuiSupport.find(frame, "microorgComboBox", JComboBox.class);
        GuiSupport.edt(new Runnable() {
            public void run() {
                pH.setValue(5.0d);
            }
        });
        // At pH 5.0 three organisms remain, and the high-heat spore former is not among them.
        assertEquals(3, microorgs.getItemCount());
        assertFalse(contains(microorgs, "Geobacillus stearothermophilus"));
        GuiSupport.edt(new Runnable() {
            public void run() {
                pH.setValue(2.0d);
            }
        });
        // At pH 2.0 no organism is offered and the D value field is emptied.
        assertEquals(0, microorgs.getItemCount());
        assertEquals("", text("dValueField"));
        GuiSupport.edt(new Runnable() {
            public void run() {
                pH.setValue(6.3d);
            }
        });
        assertTrue(contains(microorgs, "Clostridium sporogenes (PA 3679)"));
        select("microorgComboBox", "Clostridium sporogenes (PA 3679)");
        assertEquals("1.00", text("dValueField"));
        assertEquals("10.00", text("zValueField"));
        assertEquals(121.1, ((Number) spinner("refTempSpinner")).doubleValue(), 1e-4);
    }

    private static boolean contains(JComboBox combo, Object item) {
        for (int i = 0; i < combo.getItemCount(); i++)
            if (item.equals(combo.getItemAt(i)))
                return true;
        return false;
    }

    private void key(final int keyCode) throws Exception {
        GuiSupport.edt(new Runnable() {
            public void run() {
                // A KEY_PRESSED event with the Ctrl mask is sent straight to the table, so its
                // shortcut runs without real keyboard input.
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private void keyLater(final int keyCode) {
        // Not waited for, because the shortcut may show a modal message box that the test closes
        // afterwards.
        GuiSupport.later(new Runnable() {
            public void run() {
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private void clearAndSelect(final int row0, final int col0, final int row1, final int col1) throws Exception {
        GuiSupport.edt(new Runnable() {
            public void run() {
                CMTableModel model = (CMTableModel) table.getModel();
                // Clearing to 0 rows and then setting 10 leaves ten rows of null cells before two
                // rows of values are filled in.
                model.setRowCount(0);
                model.setRowCount(10);
                model.setValueAt("0", 0, 0);
                model.setValueAt("20", 0, 1);
                model.setValueAt("60", 1, 0);
                model.setValueAt("80", 1, 1);
                table.changeSelection(row0, col0, false, false);
                // The second changeSelection extends from the anchor set by the first, selecting
                // the rectangle between the two cells.
                table.changeSelection(row1, col1, false, true);
            }
        });
    }

    private String clipboardText() throws Exception {
        // Assumes the clipboard holds text; the cast fails otherwise.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    public void copyCutAndPopupPasteMoveBlocksThroughTheClipboard() throws Exception {
        clearAndSelect(0, 0, 1, 1);
        key(KeyEvent.VK_C);
        // Fields are separated by tabs and every row ends with a newline, including the last.
        assertEquals("0\t20\n60\t80\n", clipboardText());

        // Right click on row 9, column 0, then Paste: the second line runs past the end of the table.
        GuiSupport.edt(new Runnable() {
            public void run() {
                java.awt.Rectangle cell = table.getCellRect(9, 0, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
            }
        });
        GuiSupport.click(GuiSupport.waitFor("pasteMenuItem", JMenuItem.class));
        // Pasting two lines at row 9 of a 10-row table adds one row, so the second line lands in
        // row 10.
        assertEquals(11, table.getRowCount());
        assertEquals("0", table.getValueAt(9, 0));
        assertEquals("80", table.getValueAt(10, 1));

        clearAndSelect(1, 0, 1, 1);
        key(KeyEvent.VK_X);
        assertEquals("60\t80\n", clipboardText());
        // Cut leaves empty strings in the cells, not null.
        assertEquals("", table.getValueAt(1, 0));
        assertEquals("", table.getValueAt(1, 1));

        // Empty cells copy as empty fields, and an empty field keeps the next value in its column.
        clearAndSelect(1, 0, 2, 1);
        key(KeyEvent.VK_C);
        // Row 2 is still null after the reset, yet it copies as two empty fields.
        assertEquals("60\t80\n\t\n", clipboardText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("\t5\n"), null);
        clearAndSelect(3, 0, 3, 0);
        // Pasted at row 3, column 0 from "\t5\n": the empty first field is skipped and 5 goes into
        // column 1.
        key(KeyEvent.VK_V);
        assertEquals("5", table.getValueAt(3, 1));
    }

    @Test
    public void clipboardRefusesBrokenSelectionsTooManyColumnsAndData() throws Exception {
        clearAndSelect(0, 0, 0, 0);
        GuiSupport.edt(new Runnable() {
            public void run() {
                // Adds row 2 to a selection of row 0, giving two separate blocks.
                table.addRowSelectionInterval(2, 2);
            }
        });
        keyLater(KeyEvent.VK_C);
        assertEquals("Only a single block of cells can be copied.", GuiSupport.closeMessage());

        clearAndSelect(3, 0, 3, 0);
        // Three fields for a table with two columns.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("1\t2\t3\n"), null);
        keyLater(KeyEvent.VK_V);
        assertEquals("The data has too many columns for the table.", GuiSupport.closeMessage());
        // The refused paste changes nothing: the cell keeps the null left by clearAndSelect.
        assertEquals(null, table.getValueAt(3, 0));

        // Offers only an image flavor, so reading text from the clipboard fails.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.imageFlavor};
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                throw new UnsupportedFlavorException(flavor);
            }
        }, null);
        keyLater(KeyEvent.VK_V);
        assertEquals("The clipboard does not hold text.", GuiSupport.closeMessage());
    }
}
