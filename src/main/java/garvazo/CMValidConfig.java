package garvazo;

/**
 * Allowed values of the garvazo.cfg options. Unknown keys are invalid.
 */
public class CMValidConfig {

    /**
     * Languages are those with a garvazo_<lang>.db.
     */
    public boolean checkConfigValidity(String key, String value) {
        if (key == null || value == null)
            return false;
        if (key.equals("temperature"))
            return value.equals("C") || value.equals("F");
        if (key.equals("load_table"))
            return value.equals("true") || value.equals("false");
        if (key.equals("language"))
            return value.equals("en") || value.equals("cs");
        return false;
    }
}
