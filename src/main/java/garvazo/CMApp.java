/*
 * Starts a single-frame Swing application. At startup it reads the user configuration, sets the
 * default locale from its "language" option, and opens the database in that language. It then
 * creates the PersistenceManager singleton and shows the main CMView, which gets the configuration
 * and database.
 */
package garvazo;

import java.awt.Window;
import java.util.Locale;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class CMApp extends SingleFrameApplication {
    
    private CMConfig configuration;
    private CMDatabase db;
    
    @Override protected void startup() {
        configuration = new CMConfig();
        String lang = configuration.getOption("language");
        // The locale is set before the database and view are built, so both see the configured
        // language.
        Locale.setDefault(new Locale(lang));
        try {
            db = new CMDatabase(lang);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PersistenceManager.getInstance();
        show(new CMView(this, configuration, db));
    }

    @Override protected void configureWindow(Window root) {
    }

    public static CMApp getApplication() {
        return Application.getInstance(CMApp.class);
    }

    public static void main(String[] args) {
        launch(CMApp.class, args);
    }
}
