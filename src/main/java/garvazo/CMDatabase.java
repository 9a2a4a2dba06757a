package garvazo;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 *  Implements a SQLite3 database for storing basic information of products,
 * microorganisms and their thermal resistace.
 *
 * The database file is called 'garvazo_<lang>.db'.
 *
 */
public class CMDatabase
{
    //attributes
    private String filename;
    private Connection con; // connection to the database

    /**
     * Constructor creates connetion object and try to load the db file.
     * @param lang
     */
    public CMDatabase(String lang)
    {
        // The file is looked up relative to the working directory; for example lang "cs" gives
        // "garvazo_cs.db".
        filename = "garvazo_" + lang + ".db";
        con=null;
        // Initial load: any failure shows a dialog and then ends the process, so a constructed
        // object always has a connection.
        loadDBFile(true); //initial loading parameter is set to true
    }

    /**
     * Loads the database file
     * if there is no database file or some error occurres, handle
     * the relevant error in the CMDatabaseErrorMessage class.
     *
     * @param initialDBLoading
     */
    private void loadDBFile(boolean initialDBLoading)
    {
        try
        {
            File testfile = new File(filename);

            // Checked first because the SQLite JDBC driver creates a new empty database for a
            // missing path.
            if(testfile.exists() && testfile.isFile())
            {
                // Registers the SQLite driver; without it on the classpath this throws
                // ClassNotFoundException, reported as ERR_NO_DRIVER.
                Class.forName("org.sqlite.JDBC");
                con = DriverManager.getConnection("jdbc:sqlite:" + filename);
            }

            else
            {
                // With initialDBLoading false the dialog only reports the problem, and con keeps
                // its previous value.
                new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_NO_DB_FILE, filename, initialDBLoading);
            }
        }

        catch(SQLException e)
        {
            new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_DB_INIT, filename, initialDBLoading);
        }

        catch(ClassNotFoundException e)
        {
            new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_NO_DRIVER, filename, initialDBLoading);
        }

        catch(Exception e)
        {
            new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_UNKNOWN, filename, initialDBLoading);
        }

    }

    /**
     * Reload database method will reload the database in case of language changing.
     */
    public void reloadDBFile(String lang)
    {
        //set the old values if something will happen while reloading
        Connection oldCon = con;
        String oldFilename = filename;

        //set the new value for database file
        filename = "garvazo_" + lang + ".db";

        // closeDB runs first; if it throws, for example while con is still null, or if no new
        // connection was opened, the catch puts back the old filename and opens it again.
        try
        {
        //close the current connectio and load the new one
        closeDB();
        loadDBFile(false); //loading is not for initial loading, if it fails it will not exit the program
        if (con == oldCon) throw new SQLException("not loaded: " + filename);
        }

        catch(Exception e)
        {
            //if some exception rise, restore the old settings (filename and conection)
            con = oldCon;
            filename = oldFilename;
            loadDBFile(false); // the old connection is closed, so it is opened again
        }

    }





    public List getCategories()
    {
        //return List of categories
        List result = new ArrayList();
        // On any failure a dialog is shown and the rows read so far are returned; the list is
        // never null.
        String query = "SELECT * FROM getcategories;";

        try
        {
            Statement stat = con.createStatement();
            ResultSet resset = stat.executeQuery(query);

            while (resset.next())
            {
                result.add(resset.getString("category_name"));
            }

            resset.close();
            stat.close();

        }

        catch(Exception e)
        {
            new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_BAD_DB_FILE, filename);
        }

        return result;
    }

    public List getProducts(String selectedCategory)
    {
        List result = new ArrayList();
        String query = "SELECT product_name FROM getproducts WHERE category_name = ?;";

        try
        {
            PreparedStatement prep = con.prepareStatement(query);
            prep.setString(1, selectedCategory);
            ResultSet resset = prep.executeQuery();

            while (resset.next())
            {
                result.add(resset.getString("product_name"));
            }

            resset.close();
            prep.close();
        }

        catch(Exception e)
        {
           new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_BAD_DB_FILE, filename);
        }

        return result;

    }
    public String[] getDefaults(String selectedProduct)
    {
        // Index 1 is always the fixed string "121.1", the same value getRefTemp falls back to; the
        // other three come from the row.
        String[] result = new String[4];
        String query = "SELECT default_pH,default_MO,default_time FROM getdefaults WHERE product_name = ? LIMIT 1;";

        try
        {
            PreparedStatement prep = con.prepareStatement(query);
            prep.setString(1, selectedProduct);
            ResultSet resset = prep.executeQuery();

            // LIMIT 1 allows at most one pass; with no matching product all four entries stay
            // null.
            while (resset.next())
            {
                result[0] = resset.getString("default_pH"); //default pH
                result[1] = "121.1";
                result[2] = resset.getString("default_MO"); //default Microorganism
                result[3] = resset.getString("default_time"); //default time
            }

            resset.close();
            prep.close();
        }

        catch(Exception e)
        {
           new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_BAD_DB_FILE, filename);
        }

        return result;

    }

    public List getMicroOrganismsBypH(Float pH, String selectedProduct)
    {
       List result = new ArrayList();
       // Bounds are inclusive, so a pH equal to pH_min or pH_max still matches; names come back in
       // ascending order.
       String query = "SELECT microorg_name FROM getmicroorgsforproducts WHERE product_name = ? AND pH_min<=? and pH_max>=? ORDER BY 1 ASC;";

        try
        {
            PreparedStatement prep = con.prepareStatement(query);
            prep.setString(1, selectedProduct);
            // pH is unboxed here, so a null pH throws NullPointerException, which ends in the
            // error dialog and an empty list.
            prep.setFloat(2, pH);
            prep.setFloat(3, pH);
            ResultSet resset = prep.executeQuery();

            while (resset.next())
            {
                result.add(resset.getString("microorg_name"));
            }

            resset.close();
            prep.close();
        }

        catch(Exception e)
        {
           new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_BAD_DB_FILE, filename);
        }

        return result;
    }


    public float getD(String microorg)
    {
        // 10 is returned when no row matches or the query fails; with several rows the last one
        // wins.
        float result = 10;
        String query = "SELECT DValue FROM microorganism WHERE microorg_name = ?;";
        PreparedStatement prep;

        try
        {
            prep = con.prepareStatement(query);
            prep.setString(1, microorg);
            ResultSet resset = prep.executeQuery();

            while (resset.next())
            {
                result = resset.getFloat("DValue");
            }

            resset.close();
            prep.close();
        }

        catch(Exception e)
        {
           new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_BAD_DB_FILE, filename);
        }

        return result;
    }

    public float getZ(String microorg)
    {
       // Same fallback rules as getD: 10 when nothing is read, and the last row wins.
       float result = 10;
        String query = "SELECT zValue FROM microorganism WHERE microorg_name = ?;";
        PreparedStatement prep;

        try
        {
            prep = con.prepareStatement(query);
            prep.setString(1, microorg);
            ResultSet resset = prep.executeQuery();

            while (resset.next())
            {
                result = resset.getFloat("zValue");

            }

            resset.close();
            prep.close();
        }

        catch(Exception e)
        {
           new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_BAD_DB_FILE, filename);
        }

        return result;


    }

    public float getRefTemp(String microorg)
    {
       // Falls back to 121.1 when no row matches or the query fails, matching result[1] in
       // getDefaults.
       float result = 121.1f;
        String query = "SELECT refTemp FROM microorganism WHERE microorg_name = ?;";
        PreparedStatement prep;

        try
        {
            prep = con.prepareStatement(query);
            prep.setString(1, microorg);
            ResultSet resset = prep.executeQuery();

            while (resset.next())
            {
                result = resset.getFloat("refTemp");
            }

            resset.close();
            prep.close();
        }

        catch(Exception e)
        {
           new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_BAD_DB_FILE, filename);
        }

        return result;

    }

    /**
     * Close database
     */
    public void closeDB()
    {
        try
        {
            // Only SQLException is caught here; a null con throws NullPointerException to the
            // caller, which reloadDBFile catches to restore its old state.
            con.close();
        }

        catch(SQLException e)
        {
            new CMDatabaseErrorMessage(CMDatabaseErrorMessage.ERR_CANT_CLOSE_DB_FILE, filename);
        }
    }

    }
