/*
 * Checks start-up, the missing-database error and the saved settings. The tests start the main
 * window through GuiSupport, switch language and temperature unit through named menu items and
 * read the saved options back with fresh CMConfig objects. A separate JVM covers the case where no
 * database file is found. The tests that change a setting or a file restore it in a finally block,
 * so later tests start from English, Celsius and the original files.
 */
package garvazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.Test;

public class StartAndSettingsTest {

    @Test
    public void startShowsTheDatabasesCategoriesAndRemembersReportValues() throws Exception {
        JFrame frame = GuiSupport.start();
        JComboBox categories = GuiSupport.find(frame, "categoryComboBox", JComboBox.class);
        assertEquals(4, categories.getItemCount());
        assertEquals("Canned vegetables", categories.getItemAt(0));
        // Four remembered report value lists are loaded at start.
        assertEquals(4, PersistenceManager.getInstance().getComboBoxModel().length);
    }

    @Test
    public void missingDatabaseShowsTheErrorAndEndsTheProgram() throws Exception {
        File folder = Files.createTempDirectory("garvazo-nodb").toFile();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // A separate JVM is needed because the error ends the program; its home and working folder
        // are an empty temporary folder, so no database file is found, and the English language
        // makes the expected file name garvazo_en.db.
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + folder.getAbsolutePath(), "-Duser.language=en",
                "garvazo.MissingDatabaseMain").directory(folder).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child process from blocking on a full output
        // pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, CMDatabaseErrorMessage.ERR_NO_DB_FILE, process.waitFor());
        assertTrue(output, output.contains("MESSAGE The database file was not found: garvazo_en.db"));
    }

    @Test
    public void languageAndTemperatureChoicesAreSavedAndHoldAtTheNextStart() throws Exception {
        final JFrame frame = GuiSupport.start();
        JComboBox categories = GuiSupport.find(frame, "categoryComboBox", JComboBox.class);
        try {
            click(frame, "csMenuItem");
            click(frame, "fMenuItem");
            assertEquals("Zeleninové konzervy", categories.getItemAt(0));
            // A new CMConfig reads the saved file, standing in for the next start.
            CMConfig nextStart = new CMConfig();
            assertEquals("cs", nextStart.getOption("language"));
            assertEquals("F", nextStart.getOption("temperature"));
        } finally {
            click(frame, "enMenuItem");
            click(frame, "cMenuItem");
        }
        assertEquals("Canned vegetables", categories.getItemAt(0));
        assertEquals("C", new CMConfig().getOption("temperature"));

        // A language whose database file is missing leaves the database in use working.
        File cs = new File("garvazo_cs.db"), moved = new File("garvazo_cs.db.moved");
        // The Czech database is looked up by a relative name, so renaming it in the working
        // directory makes that language unavailable.
        assertTrue(cs.renameTo(moved));
        try {
            GuiSupport.clickLater(GuiSupport.menuItem(frame, "csMenuItem"));
            assertEquals("The database file was not found: garvazo_cs.db", GuiSupport.closeMessage());
            // The selection is queued, and the empty task run through edt afterwards gives it time
            // to be handled before the product box is read.
            GuiSupport.later(new Runnable() {
                public void run() {
                    categories.setSelectedItem("Dairy products");
                }
            });
            GuiSupport.edt(new Runnable() {
                public void run() {
                }
            });
            // Selecting a category still fills the products from the database in use.
            assertEquals("Milk", GuiSupport.find(frame, "productComboBox", JComboBox.class).getSelectedItem());
        } finally {
            moved.renameTo(cs);
            click(frame, "enMenuItem");
        }
    }

    private static void click(JFrame frame, String name) throws Exception {
        GuiSupport.click(GuiSupport.menuItem(frame, name));
    }

    @Test
    public void badConfigurationLineIsReplacedByTheDefaults() throws Exception {
        GuiSupport.start();
        // Its content is saved first and written back in finally, so the broken lines do not reach
        // other tests.
        File file = new File(CMConfig.getConfigDirPath(), "garvazo.cfg");
        String saved = new String(Files.readAllBytes(file.toPath()));
        try {
            FileWriter out = new FileWriter(file);
            out.write("language=cs\ntemperature=K\n");
            out.close();
            // K is no valid temperature, so loading replaces it by the default C and rewrites the
            // file, while the valid language line is kept.
            CMConfig config = new CMConfig();
            assertEquals("cs", config.getOption("language"));
            assertEquals("C", config.getOption("temperature"));
            String rewritten = new String(Files.readAllBytes(file.toPath()));
            assertTrue(rewritten, rewritten.contains("temperature=C"));
            assertFalse(rewritten, rewritten.contains("K"));
        } finally {
            Files.write(file.toPath(), saved.getBytes());
        }
    }

    @Test
    public void onlyKnownOptionValuesAreValid() {
        CMValidConfig valid = new CMValidConfig();
        assertTrue(valid.checkConfigValidity("temperature", "F"));
        assertTrue(valid.checkConfigValidity("load_table", "false"));
        assertTrue(valid.checkConfigValidity("language", "cs"));
        assertFalse(valid.checkConfigValidity("language", "de"));
        // Values are matched exactly, so lower-case c fails, and an unknown key such as colour is
        // never valid.
        assertFalse(valid.checkConfigValidity("temperature", "c"));
        assertFalse(valid.checkConfigValidity("colour", "red"));
    }
}
