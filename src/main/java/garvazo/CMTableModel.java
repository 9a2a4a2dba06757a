package garvazo;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.table.DefaultTableModel;

/**
 * Data table: time [s], temperature and the F-value reached up to the row [min]. Only the
 * calculation writes the F column.
 */
public class CMTableModel extends DefaultTableModel {

    public CMTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column < 2;
    }

    /**
     * The cell as a number in the default locale, or null when it is empty or not wholly a
     * number.
     */
    public Float getNumberAt(int row, int column) {
        Object value = getValueAt(row, column);
        if (value == null)
            return null;
        String text = value.toString().trim();
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(text, position);
        if (number == null || position.getIndex() != text.length())
            return null;
        return number.floatValue();
    }

    /**
     * Row 0 holds the times in minutes and row 1 the temperatures, of the rows where both parse.
     */
    public float[][] getNumberData() {
        float[][] buffer = new float[2][getRowCount()];
        int n = 0;
        for (int i = 0; i < getRowCount(); i++) {
            Float time = getNumberAt(i, 0);
            Float temp = getNumberAt(i, 1);
            if (time == null || temp == null)
                continue;
            buffer[0][n] = time / 60;
            buffer[1][n] = temp;
            n++;
        }
        float[][] data = new float[2][n];
        System.arraycopy(buffer[0], 0, data[0], 0, n);
        System.arraycopy(buffer[1], 0, data[1], 0, n);
        return data;
    }
}
