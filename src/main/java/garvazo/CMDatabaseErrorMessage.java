package garvazo;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Never thrown in this code: constructing it shows a modal error dialog, and the three-argument
 * form may also end the process with the error number as exit status.
 */
public class CMDatabaseErrorMessage extends Exception
{
    //error numbers
    final static int ERR_NO_DB_FILE = 1;
    final static int ERR_DB_INIT = 2;
    final static int ERR_NO_DRIVER = 3;
    final static int ERR_UNKNOWN = 4;
    final static int ERR_BAD_DB_FILE = 5;
    final static int ERR_CANT_CLOSE_DB_FILE = 6;


    //fields
    String text = "";
    String title = "";


    //method for initial error
    public  CMDatabaseErrorMessage(int number, String filename, boolean initialDBLoading)
    {
        //set resource map
        ResourceMap resourceMap =
        Application.getInstance(CMApp.class).getContext()
        .getResourceMap(CMDatabaseErrorMessage.class);

        //Title is same for all messages
        title = resourceMap.getString("errMsgCritical.title", new Object[0]);

        //choice the relevant message based on error number
        switch(number)
        {

            // Only codes 1 to 4 are handled here; any other number leaves text empty, so the
            // dialog shows just the title.
            case ERR_NO_DB_FILE:
                text = resourceMap.getString("errMsgFileNotFound.text", new Object[0]) +
                           " " + filename;
                break;

            case ERR_DB_INIT:
                text = resourceMap.getString("errMsgInitDB.text", new Object[0]);
                break;

             case ERR_NO_DRIVER:
                text = resourceMap.getString("errMsgNoDriver.text", new Object[0]);
                break;

            case ERR_UNKNOWN:
                text = resourceMap.getString("errMsgUnknown.text", new Object[0]);
                break;

        }

        //show Message
        showMessage(text, title);

        //exit if is initialDBLoading is true
        if(initialDBLoading)
        {
            //close program
            System.exit(number);
        }
    }


     //method for error while database is running
    public CMDatabaseErrorMessage(int number, String filename)
    {
        //set resource map
        ResourceMap resourceMap = Application.getInstance(CMApp.class).getContext()
                .getResourceMap(CMDatabaseErrorMessage.class);


        //Title is same for all messages
        title = resourceMap.getString("errMsgCritical.title", new Object[0]);

        //choice the relevant message based on error number
        switch(number)
        {
            // Only codes 5 and 6 are handled here; this form never exits, so the caller carries on
            // with whatever it has.
            case ERR_BAD_DB_FILE:
                // The filename is placed directly before the program directory text, with no space
                // between them.
                text = resourceMap.getString("errMsgBadDBFile.text", new Object[0]) + " " +
                           filename + resourceMap.getString("errMsgProgramdirectory.text", new Object[0]);
                break;

            case ERR_CANT_CLOSE_DB_FILE:
                text = resourceMap.getString("errMsgCloseDB.text", new Object[0]) + " " + filename + resourceMap.getString("errMsgProgramdirectory.text", new Object[0]);
                break;
        }

        //show Message
        showMessage(text, title);
    }

    private void showMessage(String text, String title)
    {
        // A null parent centres the dialog on the screen; the call blocks until the user closes
        // it.
        JOptionPane.showMessageDialog(null,
                                      text,
                                      title,
                                      JOptionPane.ERROR_MESSAGE);

    }



}
