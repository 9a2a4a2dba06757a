/*
 * Test helpers that start the program at most once per JVM, then drive its Swing components. start
 * gives the program a new temporary home holding a config file before launching it, and returns
 * the main frame once it is shown. The find methods search component trees depth first by name or
 * type, across all showing windows or through menus. The wait methods poll for a component to
 * appear or disappear and fail with an AssertionError after a fixed number of tries. Actions run
 * on the event thread either waiting (edt, click) or not (later, clickLater); the non-waiting form
 * is for steps that open modal dialogs.
 */
package garvazo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program once per test JVM, in a new home folder, and finds its windows and
 * components.
 */
public class GuiSupport {

    /**
     * Null until the first start; once set, later calls reuse the running program instead of
     * launching another.
     */
    static File home;

    static synchronized JFrame start() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("garvazo-home").toFile();
            File configDir = new File(home, ".config/garvazo");
            configDir.mkdirs();
            // The config file is written before user.home is changed and before CMApp.main runs,
            // so the program starts under the new home with these settings present.
            FileWriter out = new FileWriter(new File(configDir, "garvazo.cfg"));
            out.write("language=en\ntemperature=C\nload_table=true\n");
            out.close();
            System.setProperty("user.home", home.getAbsolutePath());
            CMApp.main(new String[0]);
        }
        // The program starts on the event thread, so the frame is read there, after the start.
        final JFrame[] frame = new JFrame[1];
        edt(new Runnable() {
            public void run() {
                frame[0] = CMApp.getApplication().getMainFrame();
            }
        });
        // Polls up to 300 times at 100 ms, about 30 s, for the frame to become visible.
        for (int i = 0; i < 300; i++) {
            if (frame[0].isShowing())
                return frame[0];
            Thread.sleep(100);
        }
        throw new AssertionError("The main window did not open");
    }

    /**
     * Depth first in component order; returns the first component matching both type and name, or
     * null if none does.
     */
    static <T extends Component> T find(Container root, String name, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && name.equals(c.getName()))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, name, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Hidden windows are skipped, so closed dialogs that still exist are not searched.
     */
    static <T extends Component> T findInWindows(String name, Class<T> type) {
        for (Window w : Window.getWindows()) {
            T found = w.isShowing() ? find(w, name, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static JMenuItem menuItem(JFrame frame, String name) {
        // Items of a JMenu sit in its popup rather than among its components, so menus are
        // searched by walking getMenuComponents.
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenuItem found = menuItem(frame.getJMenuBar().getMenu(i), name);
            if (found != null)
                return found;
        }
        // Fails instead of returning null, so a wrong name shows up at once.
        throw new AssertionError("No menu item " + name);
    }

    private static JMenuItem menuItem(JMenu menu, String name) {
        for (Component c : menu.getMenuComponents()) {
            if (name.equals(c.getName()))
                return (JMenuItem) c;
            // Descends into submenus.
            JMenuItem found = c instanceof JMenu ? menuItem((JMenu) c, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * invokeAndWait returns only after the listeners have run, so it must not be used for buttons
     * that open a modal dialog, which would block until the dialog closes.
     */
    static void click(final AbstractButton button) throws Exception {
        edt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Clicks without waiting, for buttons that open a modal dialog.
     */
    static void clickLater(final AbstractButton button) {
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    static void edt(Runnable r) throws Exception {
        // SwingUtilities.invokeAndWait throws an Error if called on the event thread itself, so
        // these helpers are for the test thread only.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Runs r on the event thread without waiting, for steps that open a modal dialog.
     */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static <T extends Component> T waitFor(String name, Class<T> type) throws Exception {
        // 200 tries at 50 ms give about 10 s before failing.
        for (int i = 0; i < 200; i++) {
            T found = findInWindows(name, type);
            if (found != null)
                return found;
            Thread.sleep(50);
        }
        throw new AssertionError("No " + name + " was shown");
    }

    /**
     * Waits until no shown window holds the named component and the event thread has gone on.
     */
    static void waitClosed(String name) throws Exception {
        // Gives up silently after about 10 s; the empty invokeAndWait then lets events already
        // queued, such as table updates from the dialog's action, finish first.
        for (int i = 0; i < 200 && findInWindows(name, Component.class) != null; i++)
            Thread.sleep(50);
        edt(new Runnable() {
            public void run() {
            }
        });
    }

    static <T extends Component> T waitForType(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Only dialogs are searched, since a file chooser or message box opened by the
                // program sits inside one.
                if (w instanceof JDialog && w.isShowing()) {
                    T found = findType((JDialog) w, type);
                    if (found != null)
                        return found;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog with a " + type.getSimpleName() + " was shown");
    }

    private static <T extends Component> T findType(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T found = findType((Container) c, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Waits for a message box, closes it and returns its text.
     */
    static String closeMessage() throws Exception {
        final JOptionPane pane = waitForType(JOptionPane.class);
        // The message is read before the box is closed; String.valueOf also copes with a message
        // that is not a String.
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Setting a value on a JOptionPane shown through its static methods closes the
                // dialog that holds it.
                pane.setValue(JOptionPane.OK_OPTION);
            }
        });
        return message;
    }

    /**
     * Answers the file dialog that is open with the given file.
     */
    static void chooseFile(final File file) throws Exception {
        final JFileChooser chooser = waitForType(JFileChooser.class);
        edt(new Runnable() {
            public void run() {
                // approveSelection makes the open dialog return APPROVE_OPTION with the file set
                // just before.
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }
}
