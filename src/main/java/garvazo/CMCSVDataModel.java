/*
 * Holds the lines of imported CSV text together with the user's import settings. From these it
 * builds a preview table and extracts the temperature and time columns as display strings. Lines
 * and columns are counted from 1, and each line is re-split with columnSeparator every time it is
 * read. The settings should be set through the setters before getTableModelPreview, getTemp or
 * getTime is called. The column count is recomputed only by setNumberOfCols, so that call must
 * follow any change to the separator or the row count.
 */
package garvazo;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

public class CMCSVDataModel {
    private String[] lines;
    /**
     * Passed to String.split, so the separator is read as a regular expression.
     */
    private String columnSeparator = ";";
    /**
     * The widest line's field count, set only by setNumberOfCols.
     */
    private int numberOfCols;
    private int numberOfRows;
    /**
     * Import starts at this 1-based line and takes every stepLine-th line after it.
     */
    private int startFromLine;
    private boolean importTime;
    private boolean importTemp;
    /**
     * 1-based column indexes. A value of 0 or less leaves the preview headers as plain numbers.
     */
    private int timeColumn;
    private int tempColumn;
    private int stepLine;
    private String tempUnit;
    private String timeFormat;
    private String decimalSeparator;
    /**
     * Only stored and returned here.
     */
    private boolean load;
    
    public CMCSVDataModel(String[] lines, String tempUnits) {
        this.lines = lines;
        numberOfRows = this.lines.length;
        setNumberOfCols();
        importTime = true;
        importTemp = true;
        startFromLine = 1;
        stepLine = 1;
        timeColumn = 1;
        tempColumn = 2;
        tempUnit = tempUnits;
        timeFormat = "hh:mm:ss";
        // The default comes from the default locale when the model is built, for example "," under
        // a German locale.
        decimalSeparator = String.valueOf(((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator());
         load = true;
     }
    
    /**
     * Scans the first numberOfRows lines and keeps the largest field count. String.split drops
     * trailing empty fields, so "a;b;;" counts as 2.
     */
    public void setNumberOfCols(){
        int colsMax = 0;
        numberOfCols = 0;
        for(int i=0; i<numberOfRows; i++) {
            colsMax = lines[i].split(columnSeparator).length;
            if (colsMax > numberOfCols) numberOfCols = colsMax;
        }
    }
    
    public int getNumberOfCols(){
        return numberOfCols;
    }
    
    /**
     * Maps each supported time format to a pattern whose groups getTime reads. Any other format
     * gives null, so getTime needs one of the listed formats.
     */
    public String getTimeFormatRegex(){
        if (timeFormat.equals("hh:mm:ss")){
            return "(\\d{2}):(\\d{2}):(\\d{2})";
        } else if (timeFormat.equals("hh/mm/ss")){
            return "(\\d{2})/(\\d{2})/(\\d{2})";
        } else if (timeFormat.equals("hh:mm")){
            return "(\\d{2}):(\\d{2})";
        } else if (timeFormat.equals("hh/mm")){
            return "(\\d{2})/(\\d{2})";
        } else if (timeFormat.equals("(m)mm:ss")){
            return "(\\d{2,3}):(\\d{2})";
        } else if (timeFormat.equals("(m)mm/ss")){
            return "(\\d{2,3})/(\\d{2})";
        } else if (timeFormat.equals("mmmm")){
            return "(\\d{1,4})";
        } else if (timeFormat.equals("ssss")){
            return "(\\d{1,5})";
        } else {
            return null;
        }
    }
    
    /**
     * An optional minus sign, digits, then an optional separator, then optional fraction digits.
     * The separator is quoted, so a dot matches only a dot.
     */
    public String getTempFormatRegex(){
        return "(-?\\d{1,})"+Pattern.quote(decimalSeparator)+"?(\\d*)";
    }
    
    public void setLoad(boolean b){
        load = b;
    }
    
    public boolean getLoad(){
        return load;
    }
    
    /**
     * Limits how many lines are used. It must not exceed lines.length, because every reader
     * indexes lines directly.
     */
    public void setNumberOfRows(int n){
        numberOfRows = n;
    }
    
    public int getNumberOfRows(){
        return numberOfRows;
    }
    
    public void setImportTime(boolean s){
        importTime = s;
    }
    
    public boolean getImportTime(){
        return importTime;
    }
    
    public void setImportTemp(boolean s){
        importTemp = s;
    }
    
    public boolean getImportTemp(){
        return importTemp;
    }
    
    public String getDecimalSeparator(){
        return decimalSeparator;
    }
    
    public void setDecimalSeparator(String s){
        decimalSeparator = s;
    }
    
    public String getColumnSeparator(){
        return columnSeparator;
    }
    
    public void setColumnSeparator (String s){
        columnSeparator = s;
    }
    
    public int getStartFromLine(){
        return startFromLine;
    }
    
    public void setStartFromLine(int s){
        startFromLine = s;
    }
    
    public int getTimeColumn(){
        return timeColumn;
    }
    
    public void setTimeColumn(int s){
        timeColumn = s;
    }
    
    public int getTempColumn(){
        return tempColumn;
    }
    
    public void setTempColumn(int s){
        tempColumn = s;
    }
    
    public int getStepLine(){
        return stepLine;
    }
    
    public void setStepLine(int s){
        stepLine = s;
    }
    
    public String getTempUnit(){
        return tempUnit;
    }
    
    public void setTempUnit(String s){
        tempUnit = s;
    }
    
    public String getTimeFormat(){
        return timeFormat;
    }
    
    public void setTimeFormat(String s){
        timeFormat = s;
    }
    
    /**
     * Rows past numberOfRows-startFromLine+1 stay null, so 10 lines with start 3 fill 8 rows and
     * leave 2 empty. The headers are "1".."n". The temperature and time names replace them only
     * when there are at least two columns and both indexes are positive. The time name is applied
     * last, so it wins when both settings point to the same column.
     */
    public DefaultTableModel getTableModelPreview(String timeColumnName, String tempColumnName){
        String[][] data = new String[numberOfRows][numberOfCols];
        for(int i = 0; i < numberOfRows-startFromLine+1; i++){
            String oneLineSplitted[] = lines[i+startFromLine-1].split(columnSeparator);
            for(int j = 0; j < oneLineSplitted.length; j++)
                data[i][j] = oneLineSplitted[j];
        }
        String colNames[] = new String[numberOfCols];
        for(int j = 0; j < numberOfCols; j++)
    	    colNames[j] = Integer.toString(j+1);
        if (numberOfCols > 1 && tempColumn > 0 && timeColumn > 0){
            if (importTemp){
                colNames[tempColumn-1] = tempColumnName;
            }
            if (importTime){
                colNames[timeColumn-1] = timeColumnName;
            }
        }
    	return new DefaultTableModel(data,colNames);
    }
    
    public String[] getTemp(String requestedTempUnits) {
        // The row count is rounded up. For example, 9 lines, start 1 and step 2 give 10/2 = 5
        // values, read from lines 1, 3, 5, 7 and 9.
        int numberOfLines = (numberOfRows-startFromLine+stepLine)/stepLine;
        String[] tempArray = new String[numberOfLines];
    	// Current default locale decimal separator
        String systemDecimalSeparator = String.valueOf(((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator());
    	for(int t=0; t<numberOfLines; t++){
            // The line must have at least tempColumn fields, or the array index throws.
            String val = lines[t*stepLine+startFromLine-1].split(columnSeparator)[tempColumn-1];
            tempArray[t] = val;
            // matches needs the whole field to fit, so a header such as "Temp" is returned exactly
            // as read.
            if (val.matches(getTempFormatRegex())){
                if (!requestedTempUnits.equals(tempUnit)) {
                    // Float.parseFloat accepts only a dot, so a comma separator is changed first.
                    if (decimalSeparator.equals(",")){
                    	tempArray[t] = val.replace(",",".");
                    }
                    float temp = Float.parseFloat(tempArray[t]);
                    if (requestedTempUnits.equals("C") && tempUnit.equals("F")){
                    	temp = (temp-32)*5/9;
                    }
                    if (requestedTempUnits.equals("F") && tempUnit.equals("C")) {
                    	temp = (temp*9/5)+32;
                    }
                    // Formatting uses the default locale, so the result carries the system decimal
                    // separator. A unit pair other than C/F is parsed and reformatted without
                    // conversion.
                    tempArray[t] = new DecimalFormat("0.00").format(temp);
                } else {
                    // Convert the saved decimal separator to the system one
                    if (decimalSeparator.equals(",") && systemDecimalSeparator.equals(".")) {
                        tempArray[t] = val.replace(",",".");
                    }
                    if (decimalSeparator.equals(".") && systemDecimalSeparator.equals(",")) {
                        tempArray[t] = val.replace(".",",");
                    }
                }
            }
        }
        return tempArray;
    }

    /**
     * Each matched time is turned into seconds relative to the first imported line. For example,
     * with hh:mm:ss a first line "10:00:00" sets time0 = 36000 and gives "0.000", and "10:01:30"
     * gives 36090-36000 = "90.000". Fields that do not match are returned as read.
     */
    public String[] getTime() {
        int numberOfLines = (numberOfRows-startFromLine+stepLine)/stepLine;
        Pattern p = Pattern.compile(getTimeFormatRegex());
        String[] timeArray = new String[numberOfLines];
        // The format stays fixed for the whole loop, so the same parts are overwritten on each
        // match and the parts a format never sets stay 0.
        float min = 0;
        float hod = 0;
        float sec = 0;
        float time = 0;
        float time0 = 0;
        for(int t=0; t<numberOfLines; t++){
            String val = lines[t*stepLine+startFromLine-1].split(columnSeparator)[timeColumn-1];
            Matcher m = p.matcher(val);
            timeArray[t] = val;
            if (m.find()){
                if (timeFormat.equals("hh:mm:ss") || timeFormat.equals("hh/mm/ss")) {
                    min = Float.parseFloat(m.group(2))*60;
                    hod = Float.parseFloat(m.group(1))*3600;
                    sec = Float.parseFloat(m.group(3));
                } else if (timeFormat.equals("hh:mm") || timeFormat.equals("hh/mm")){
                    min = Float.parseFloat(m.group(2))*60;
                    hod = Float.parseFloat(m.group(1))*3600;
                } else if (timeFormat.equals("(m)mm:ss") || timeFormat.equals("(m)mm/ss")){
                    min = Float.parseFloat(m.group(1))*60;
                    sec = Float.parseFloat(m.group(2));
                } else if (timeFormat.equals("mmmm")){
                    min = Float.parseFloat(m.group(1))*60;
                } else if (timeFormat.equals("ssss")){
                    // The value goes into min without scaling, so it counts as seconds.
                    min = Float.parseFloat(m.group(1));
                }
                if (t == 0) {
                    time0 = hod+min+sec;
                } else {
                    time = hod+min+sec-time0;
                }
                // The first row prints 0.000 because time starts at 0.
                timeArray[t] = new DecimalFormat("0.000").format(time);
            }
        }
    return timeArray;
    }
}
