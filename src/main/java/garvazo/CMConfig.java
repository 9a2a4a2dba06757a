/*
 * Keeps the user's key=value options in memory and in a garvazo.cfg file under a per-user
 * directory that depends on the OS. The constructor sets defaults, locates or creates the
 * directory and file, and parses the file only if it already existed; a new file is written from
 * the defaults. Every stored and saved value passes CMValidConfig first. When a line is bad, the
 * file is rewritten from the options held at that moment. The directory path is static and shared.
 */
package garvazo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Key=value options in a per-user garvazo.cfg. Defaults are set first, so values read from the
 * file override them.
 */
public class CMConfig {
    private Map<String,String> options = new HashMap<String,String>();
    /**
     * Static, so it is shared by every instance and overwritten by each construction.
     */
    private static String configDirPath = null;
    private File configFile = null;
    private CMValidConfig validConfig = new CMValidConfig();

    public CMConfig() {
        options.put("temperature", "C");
        options.put("load_table", "true");
        // The system language code, for example "de", is kept only if the validator accepts it.
        String systemLang = Locale.getDefault().getLanguage();
        if(validConfig.checkConfigValidity("language",systemLang)){
            options.put("language", systemLang);
        }
        else{
            options.put("language", "en");
        }
        // A missing file was just written from the defaults, so there is nothing to parse.
        if(!openConfig(getSystem())){
            return;
        }
        else {
            parseConfig();
        }
    }

    private String getSystem() {
            // Lowercasing with the English locale keeps the match free of default-locale case
            // rules.
            String system = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
            if(system.contains("win"))
                return "windows";
            else return "unix";
    }

    /**
     * Returns true only if garvazo.cfg already exists. configDirPath is static and set here, so
     * getConfigDirPath is null before any CMConfig is built.
     */
    private boolean openConfig(String systemRun) {
        String fileSep = System.getProperty("file.separator");
        if(systemRun.equals("windows")) {
            // Without APPDATA, an os.version that starts with a digit from 0 to 5 uses the home
            // directory, and any other version uses AppData/Roaming under the home directory.
            String windowsConfDirPath = System.getenv("APPDATA");
            if(windowsConfDirPath == null)
                if(System.getProperty("os.version").matches("^[0-5]{1}.*"))
                    windowsConfDirPath = System.getProperty("user.home");
                else windowsConfDirPath = System.getProperty("user.home") + fileSep + "AppData" + fileSep + "Roaming";
            configDirPath = windowsConfDirPath + fileSep + "garvazo" + fileSep;
        }
        else
            configDirPath = System.getProperty("user.home") + fileSep + ".config" + fileSep + "garvazo" + fileSep;
        File configDir = new File (configDirPath);
        if(configDir.isDirectory()){
            configFile = new File (configDirPath, "garvazo.cfg");
            if (configFile.isFile()) return true;
            else {
                saveConfig();
                return false;
            }
        }
        else if(configDir.exists()){
            // In this branch configFile stays null and nothing is written.
            System.out.println("Can not open configuration directory\n" + configDirPath + "\nexists but it is a file instead of a directory!");
            return false;
        }
        else{
            try
            {
                // A false result from mkdirs is turned into a SecurityException, so both failures
                // share one handler.
                if(!configDir.mkdirs())
                    throw new SecurityException();
            }
            catch(SecurityException e){
                System.out.println("Can not create configuration directory: " + configDirPath);
                return false;
            }
            configFile = new File (configDirPath, "garvazo.cfg");
            saveConfig();
            return false;
        }
    }

    private void parseConfig () {
        BufferedReader in = null;
        String[] lineSplitted = null;
        String line = null;
        try {
            in = new BufferedReader(new FileReader(configFile));
            while(in.ready()) {
                line = in.readLine();
                // Each line needs exactly one key and one value. "a=b=c" gives 3 parts, and
                // "language=" gives 1 because split drops the trailing empty field.
                lineSplitted = line.split("=");
                if(lineSplitted.length != 2)
                    throw new IOException("Invalid configuration file option:");
                if(!setOption(lineSplitted[0], lineSplitted[1]))
                    throw new IOException("Invalid configuration file option:");
            }
        }
        catch (IOException e) {
            String message = e.getMessage();
            // Only invalid options cause a rewrite. Other read errors end parsing silently and
            // keep the values read so far.
            if(message.contains("Invalid configuration file option")){
                System.out.println(message + "\n" + line + "\nOverwriting that with default value");
                // The rewrite uses the defaults plus the lines applied before the bad one, so any
                // later lines in the file are lost.
                saveConfig();
                return;
            }

        }
        finally {
            try {
                if(in != null)
                    in.close();
            }
            catch(IOException e){

            }
        }
    }


    public boolean saveConfig() {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(configFile));
            Iterator<String> configKeys = options.keySet().iterator();
            String currentKey;
            while(configKeys.hasNext()){
                currentKey = configKeys.next();
                // Values the validator rejects are left out of the file. The order follows the
                // HashMap and is not fixed.
                if(validConfig.checkConfigValidity(currentKey,options.get(currentKey))) {
                    out.write(currentKey + "=" + options.get(currentKey));
                    out.newLine();
                }
            }
        }
        catch(IOException e) {
            System.out.println("Unable to write configuration file: "+configFile.getAbsolutePath());
            return false;
        }
        finally {
            try {
                if(out != null)
                    out.close();
            }
            catch(IOException e){
            }
        }
        return true;
    }

    /**
     * Returns true only if the key ends up holding val. An invalid value still returns true when
     * the key already held that same value.
     */
    public boolean setOption(String key, String val){
        if(validConfig.checkConfigValidity(key,val))
            options.put(key,val);
        String test = getOption(key);
        if(test == null) return false;
        if(test.equals(val)) return true;
        return false;
    }

    public String getOption(String key){
        return options.get(key);
    }

    public static String getConfigDirPath(){
        return configDirPath;
    }

}
