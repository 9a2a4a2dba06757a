/*
 * Adds clipboard copy, cut and paste to a JTable. The constructor binds Ctrl+C, Ctrl+V and Ctrl+X
 * to this listener as the commands "Copy_K", "Paste_K" and "Cut_K", and actionPerformed also
 * accepts "Copy", "Cut" and "Paste" from other sources. Copy writes a contiguous selection to the
 * system clipboard as tab-separated rows, and cut then blanks those cells. Paste reads clipboard
 * text into the table, appending rows to its CMTableModel as needed. The "Paste" command writes at
 * mouseRow and mouseColumn, so those must be set before it fires.
 */
package garvazo;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class CMClipboard implements ActionListener {

    /**
     * Scratch values from the last pasted row and cell.
     */
    private String rowstring, value;
    private Clipboard system;
    private StringSelection stsel;
    private JTable jTable1;
    /**
     * Stored only; paste casts the table's own model instead.
     */
    private CMTableModel tModel;

    private int mouseRow;
    private int mouseColumn;

    public CMClipboard(JTable myJTable,CMTableModel myModel)
     {
         jTable1 = myJTable;
         KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
         KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
         KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false);
         // WHEN_FOCUSED makes the keys work only while the table itself has focus.
         jTable1.registerKeyboardAction(this, "Copy_K", copy, JComponent.WHEN_FOCUSED);
         jTable1.registerKeyboardAction(this, "Paste_K", paste, JComponent.WHEN_FOCUSED);
         jTable1.registerKeyboardAction(this, "Cut_K", cut, JComponent.WHEN_FOCUSED);

         system = Toolkit.getDefaultToolkit().getSystemClipboard();

         tModel = myModel;

     }

    public JTable getJTable(){
        return jTable1;
    }

    public void setJTable(JTable jTable1){
        this.jTable1 = jTable1;
    }

    public void setMouseRow(int i){
        mouseRow = i;
    }

    public void setMouseColumn(int i){
        mouseColumn = i;
    }

    public int getMouseRow(){
        return mouseRow;
    }

    public int getMouseColumn(){
        return mouseColumn;
    }

    public void actionPerformed ( ActionEvent e ) {

        // Copy and cut share this block, and cut only blanks the cells after the copy succeeds.
        if (e.getActionCommand().compareTo("Copy_K") == 0 || e.getActionCommand().compareTo("Cut_K") == 0 || e.getActionCommand().compareTo("Copy") == 0 || e.getActionCommand().compareTo("Cut") == 0)
        {   StringBuffer sbf=new StringBuffer();
            // Check to ensure we have selected only a contiguous block of
            // cells
            int numcols=jTable1.getSelectedColumnCount();
            int numrows=jTable1.getSelectedRowCount();
            int[] rowsselected=jTable1.getSelectedRows();
            int[] colsselected=jTable1.getSelectedColumns();
            if (numcols ==0 && numrows == 0)
                return;
            // The selection must be one block. For example, rows {2,3,4} give 4-2 = 3-1, while
            // rows {2,4} give 4-2 = 2, not 1, and are refused.
            if (!(numrows-1==rowsselected[rowsselected.length-1]-rowsselected[0]
                    && numrows==rowsselected.length
                    && (numcols-1)==(colsselected[colsselected.length-1]-colsselected[0])
                    && numcols ==colsselected.length))
            {
                showMessage("errMsgClipboardSelection.text", "errMsgClipboard.title");
                return;
            }
            for (int i=0;i<numrows;i++)
            {
                for (int j=0;j<numcols;j++)
                {
                    // Null cells are copied as empty strings, so columns stay aligned.
                    sbf.append(java.util.Objects.toString(jTable1.getValueAt(rowsselected[i],colsselected[j]), ""));
                    if (j<numcols-1)
                        sbf.append("\t");
                }
                // Every row, including the last, ends with a newline, which matches the line
                // splitting in pasteClipboard.
                sbf.append("\n");
            }
            stsel  = new StringSelection(sbf.toString());
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection is also passed as the clipboard owner.
            system.setContents(stsel,stsel);
            if  (e.getActionCommand().compareTo("Cut_K") == 0 || e.getActionCommand().compareTo("Cut") == 0){
                // CUT
                int startRow = jTable1.getSelectedRows()[0];
                int startCol = jTable1.getSelectedColumns()[0];
                for (int i=0;i<numrows;i++) {
                    for (int j=0;j<numcols;j++) {
                            jTable1.setValueAt("",startRow+i,startCol+j);
                    }
                }
            }
        } // End copy
        if  (e.getActionCommand().compareTo("Paste_K") == 0 || e.getActionCommand().compareTo("Paste") == 0)
        {
            // Keyboard paste starts at the top-left selected cell. Menu paste starts at the cell
            // stored as mouseRow and mouseColumn.
            if (e.getActionCommand().compareTo("Paste_K") == 0) {
                // Without a selection there is no start cell, so nothing is pasted.
                if (jTable1.getSelectedRowCount() == 0 || jTable1.getSelectedColumnCount() == 0)
                    return;
                int startRow = jTable1.getSelectedRows()[0];
                int startCol = jTable1.getSelectedColumns()[0];
                pasteClipboard(startRow,startCol);
            } else if (e.getActionCommand().compareTo("Paste") == 0) {
                pasteClipboard(mouseRow,mouseColumn);
            }
        }
    }

   /**
    * Reads text from the system clipboard and writes it line by line, starting at the given cell.
    */
   private void pasteClipboard(int startRow, int startCol){
       try
        {
            Transferable clipData = system.getContents(this);
            String trstring = (String)(clipData.getTransferData(DataFlavor.stringFlavor));
            // StringTokenizer skips empty tokens, so blank lines are dropped and do not advance
            // the target row.
            StringTokenizer st1=new StringTokenizer(trstring,"\n");
            for(int i=0;st1.hasMoreTokens();i++)
            {
                // k > 0 when the target row lies past the last row, and then one three-column row
                // is appended. For example, 5 rows, startRow 4 and i = 1 give k = 1.
                int k = (startRow+i+1)-jTable1.getRowCount();
                if (k > 0) {
                  CMTableModel model = (CMTableModel)jTable1.getModel();
                  model.addRow(new String[3]);
                }

                rowstring=st1.nextToken();
                // Empty fields are kept, so each value stays in its own column.
                String[] st2=rowstring.split("\t", -1);

                // Ensure inserted data does not exceed table col boundary
                int colsToPaste = st2.length;
                // More than two fields, or fields that would run past the last column, stop the
                // paste with a message. Rows already written stay changed.
                if(colsToPaste > 2 || startCol + colsToPaste > jTable1.getColumnCount()){
                    showMessage("errMsgClipboardTooCols.text", "errMsgClipboard.title");
                    return;
                }

                for(int j=0;j<st2.length;j++)
                {
                    value=st2[j];
                    // Only editable cells inside the table are written, so extra fields go
                    // nowhere.
                    if (startRow+i < jTable1.getRowCount() && jTable1.isCellEditable(startRow+i,startCol+j)) {
                        jTable1.setValueAt(value,startRow+i,startCol+j);
                    }
                }
            }
        }
        catch(UnsupportedFlavorException ufe)
        {
            showMessage("errMsgClipboardBadData.text", "errMsgClipboard.title");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

   /**
    * Texts come from CMView's resource map, and the error dialog is centred on the main frame.
    */
   private void showMessage(String resourceKeyText, String resourceKeyTitle){
        ResourceMap resourceMap = Application.getInstance(CMApp.class).getContext().getResourceMap(CMView.class);
        JFrame mainFrame = CMApp.getApplication().getMainFrame();
        JOptionPane.showMessageDialog(mainFrame,resourceMap.getString(resourceKeyText),resourceMap.getString(resourceKeyTitle),JOptionPane.ERROR_MESSAGE);

    }
}
