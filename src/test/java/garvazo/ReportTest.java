/*
 * Drives the main window through GuiSupport to check the F-value calculation, the temperature
 * graph and the PDF report. setUp starts the window, takes its table model and selects a product.
 * Each test then fills the table with course, clicks a named button and reads back text fields,
 * table cells, the chart frame or the written PDF. Clicks that open a message or dialog go through
 * pressLater, so the test can close or fill them afterwards.
 */
package garvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jfree.chart.ChartFrame;
import org.junit.Before;
import org.junit.Test;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Calculation, graph and report (jobs 7 to 9).
 */
public class ReportTest {

    private JFrame frame;
    /**
     * Model behind dataTable; course writes rows into it, and the calculation test reads the
     * cumulative F-values back from its third column.
     */
    private CMTableModel model;

    @Before
    public void setUp() throws Exception {
        frame = GuiSupport.start();
        model = (CMTableModel) GuiSupport.find(frame, "dataTable", JTable.class).getModel();
        final JComboBox categories = GuiSupport.find(frame, "categoryComboBox", JComboBox.class);
        final JComboBox products = GuiSupport.find(frame, "productComboBox", JComboBox.class);
        // The product chosen here decides the required F-value that the calculation and the report
        // show, 2.52 in these tests.
        GuiSupport.edt(new Runnable() {
            public void run() {
                categories.setSelectedItem("Canned vegetables");
                products.setSelectedItem("Green beans");
            }
        });
    }

    /**
     * Replaces the table with the given pairs, time in seconds in column 0 and temperature in
     * column 1, and leaves two empty rows after them, so every calculation also has blank rows to
     * skip.
     */
    private void course(final String[][] rows) throws Exception {
        GuiSupport.edt(new Runnable() {
            public void run() {
                // Clearing to zero rows first drops the F-values of the previous course, so the
                // new rows start empty.
                model.setRowCount(0);
                model.setRowCount(rows.length + 2);
                for (int i = 0; i < rows.length; i++) {
                    model.setValueAt(rows[i][0], i, 0);
                    model.setValueAt(rows[i][1], i, 1);
                }
            }
        });
    }

    private void press(String name) throws Exception {
        GuiSupport.click(GuiSupport.find(frame, name, JButton.class));
    }

    /**
     * Used wherever the click opens a modal message or dialog, which the test then handles with
     * closeMessage, chooseFile or further clicks.
     */
    private void pressLater(String name) {
        GuiSupport.clickLater(GuiSupport.findInWindows(name, JButton.class));
    }

    private String text(String name) {
        return GuiSupport.find(frame, name, JTextField.class).getText();
    }

    @Test
    public void calculationGivesTheRequiredAndTheAchievedFValue() throws Exception {
        // Held at Tref 121.1 C for 10 minutes, with a row that is not a number in between.
        course(new String[][] {{"0", "121.1"}, {"300", "121.1"}, {"x", ""}, {"600", "121.1"}});
        press("calculateButton");
        assertEquals("2.52", text("requiredFField"));
        assertEquals("10.00", text("realFField"));
        // At Tref the lethal rate is 1, so the running value is 5.00 at 300 s and 10.00 at 600 s,
        // while the row holding x gets no value at all.
        assertEquals("5.00", model.getValueAt(1, 2));
        assertEquals(null, model.getValueAt(2, 2));
        assertEquals("10.00", model.getValueAt(3, 2));

        // 10 C under Tref for 6 minutes (lethal rate 0.1), then one minute rising to Tref.
        course(new String[][] {{"0", "111.1"}, {"360", "111.1"}, {"420", "121.1"}});
        press("calculateButton");
        // Trapezoid sum: 6 minutes at rate 0.1 give 0.60, and the rising minute averages (0.1 + 1)
        // / 2 = 0.55, so the total is 1.15.
        assertEquals("1.15", text("realFField"));
    }

    @Test
    public void fahrenheitCourseGivesTheSameFValueAsInCelsius() throws Exception {
        try {
            GuiSupport.click(GuiSupport.menuItem(frame, "fMenuItem"));
            // 111.1 C = 231.98 F, 10 C under Tref.
            course(new String[][] {{"0", "231.98"}, {"360", "231.98"}});
            press("calculateButton");
            // The same 6 minutes at rate 0.1 give 0.60 as in Celsius, and a z-value of 10 C is
            // shown as 10 × 1.8 = 18.00 in Fahrenheit.
            assertEquals("0.60", text("realFField"));
            assertEquals("18.00", text("zValueField"));
        } finally {
            // Switching back in finally means later tests start in Celsius even when an assertion
            // fails.
            GuiSupport.click(GuiSupport.menuItem(frame, "cMenuItem"));
        }
    }

    @Test
    public void tooFewRowsShowAMessageInsteadOfAResult() throws Exception {
        course(new String[][] {{"0", "121.1"}});
        pressLater("calculateButton");
        // The blank rows that course appends do not count, so a single filled row is still too
        // few.
        assertEquals("The table needs at least two rows with a time and a temperature.", GuiSupport.closeMessage());
        course(new String[][] {});
        pressLater("graphButton");
        assertEquals("The table holds no row with a time and a temperature.", GuiSupport.closeMessage());
    }

    @Test
    public void graphDrawsTheCourseInMinutes() throws Exception {
        course(new String[][] {{"0", "20"}, {"90", "100"}, {"180", "121.1"}});
        press("graphButton");
        ChartFrame chart = null;
        // The chart opens in its own ChartFrame, so it is searched among all open windows rather
        // than inside the main frame.
        for (Window w : Window.getWindows())
            if (w instanceof ChartFrame && w.isShowing())
                chart = (ChartFrame) w;
        assertNotNull(chart);
        org.jfree.data.xy.XYDataset data = chart.getChartPanel().getChart().getXYPlot().getDataset();
        assertEquals(3, data.getItemCount(0));
        // Times are plotted in minutes: the second point at 90 s lies at x = 1.5.
        assertEquals(1.5, data.getXValue(0, 1), 1e-6);
        assertEquals(121.1, data.getYValue(0, 2), 1e-4);
        // Disposing the chart keeps its window out of the window search in later graph tests.
        chart.dispose();
    }

    @Test
    public void reportWritesThePdfAndRemembersTheReportValues() throws Exception {
        course(new String[][] {{"0", "121.1"}, {"600", "121.1"}});
        // A fresh temporary folder means report.pdf does not exist yet, so the save needs no
        // overwrite answer.
        File pdf = new File(Files.createTempDirectory("garvazo-report").toFile(), "report.pdf");
        pressLater("reportButton");
        // The report dialog is opened by a later click, so the test waits until its jButton1
        // exists before filling its fields.
        GuiSupport.waitFor("jButton1", JButton.class);
        GuiSupport.edt(new Runnable() {
            public void run() {
                setItem("jComboBox2", "Alice");
                setItem("jComboBox3", "Night");
                setItem("jComboBox4", "Autoclave 2");
                setItem("jComboBox5", "B-17");
                GuiSupport.findInWindows("jCheckBox1", JCheckBox.class).setSelected(true);
            }
        });
        pressLater("jButton1");
        GuiSupport.chooseFile(pdf);
        // The dialog closing shows that the save went through.
        GuiSupport.waitClosed("jButton1");

        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        for (String expected : new String[] {"Green beans", "Clostridium botulinum", "Alice", "Night",
                "Autoclave 2", "B-17", "2.52", "10.00", "121.1"})
            assertTrue(expected + " in " + text, text.contains(expected));
        // An XObject in the page resources shows that the graph was embedded in the page.
        assertNotNull("the graph", reader.getPageN(1).getAsDict(PdfName.RESOURCES).get(PdfName.XOBJECT));

        // A restart reads the remembered values from the file.
        Field instance = PersistenceManager.class.getDeclaredField("instance");
        // Setting the private static field to null makes the next getInstance call create a fresh
        // instance instead of returning the one held in memory.
        instance.setAccessible(true);
        instance.set(null, null);
        javax.swing.DefaultComboBoxModel[] models = PersistenceManager.getInstance().getComboBoxModel();
        // Index 0 means the value just used comes first; models[0] holds the jComboBox2 values and
        // models[3] the jComboBox5 values.
        assertEquals(0, models[0].getIndexOf("Alice"));
        assertEquals(0, models[3].getIndexOf("B-17"));
    }

    @Test
    public void reportThatCannotBeWrittenShowsTheErrorAndStaysOpen() throws Exception {
        course(new String[][] {{"0", "121.1"}, {"600", "121.1"}});
        // A directory has an existing name but cannot be written as a PDF, so the chooser first
        // asks to overwrite and the write then fails.
        File folder = Files.createTempDirectory("garvazo-report").toFile();
        pressLater("reportButton");
        GuiSupport.waitFor("jButton1", JButton.class);
        pressLater("jButton1");
        GuiSupport.chooseFile(folder);
        GuiSupport.closeMessage(); // overwrite the existing name
        // The error message names the target; jButton2 still being there to press shows the report
        // dialog stayed open.
        assertTrue(GuiSupport.closeMessage().contains(folder.getName()));
        pressLater("jButton2");
        GuiSupport.waitClosed("jButton2");
    }

    private static void setItem(String name, String item) {
        GuiSupport.findInWindows(name, JComboBox.class).setSelectedItem(item);
    }

    @Test
    public void tableNumbersFollowTheDefaultLocale() {
        // The default locale is restored in finally so the Czech locale cannot reach other tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("cs"));
            CMTableModel table = new CMTableModel(new Object[] {"t", "T", "F"}, 0);
            table.addRow(new Object[] {"0", "20,5", null});
            table.addRow(new Object[] {"90", "1.5", null});
            table.addRow(new Object[] {"120", "85abc", null});
            table.addRow(new Object[] {" 180 ", "100", null});
            // Only two rows survive: the comma decimal 20,5 and the trimmed ' 180 ', while 1.5 and
            // 85abc are rejected as a whole under the Czech locale. Row 0 holds times in minutes
            // (180 s → 3), row 1 the temperatures.
            float[][] data = table.getNumberData();
            assertEquals(2, data[0].length);
            assertEquals(20.5f, data[1][0], 1e-6);
            assertEquals(3f, data[0][1], 1e-6);
        } finally {
            Locale.setDefault(saved);
        }
    }
}
