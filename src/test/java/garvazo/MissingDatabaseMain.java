package garvazo;

import javax.swing.JOptionPane;

/**
 * Starts the program in a folder without databases, printing and closing the error message it
 * shows.
 */
public class MissingDatabaseMain {

    public static void main(String[] args) throws Exception {
        Thread closer = new Thread() {
            public void run() {
                try {
                    JOptionPane pane = GuiSupport.waitForType(JOptionPane.class);
                    System.out.println("MESSAGE " + pane.getMessage());
                    System.out.flush();
                    pane.setValue(JOptionPane.OK_OPTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        closer.setDaemon(true);
        closer.start();
        CMApp.main(args);
    }
}
