package garvazo;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CMGraph extends JFrame
{
    BufferedImage image; //Buffered screenshot of chart for pdf report
    JFreeChart chart;

    public CMGraph(Frame mainframe, CMTableModel tableModel, String tempUnits)
    {
        // Get float values from CMTableModel
        float[][] data = tableModel.getNumberData();
        // Row 0 holds times and row 1 temperatures, matching the axis labels; row 1 must be at
        // least as long as row 0.
        int rows = data[0].length;

        // Unnamed series of time/temperature points
        XYSeries series = new XYSeries("");

        for(int i = 0; i < rows; i++)
        {
            series.add(data[0][i], data[1][i]);
        }

        // Add the series to your data set
        XYDataset xyDataset = new XYSeriesCollection(series);

        // Generate the graph and rasterize it into an image
        chart = ChartFactory.createXYLineChart("Průběh teploty při procesu", // Title
                "Čas [min]", // x-axis Label
                "Teplota [°" + tempUnits + "]", // y-axis Label
                xyDataset, // Dataset
                PlotOrientation.VERTICAL, // Plot Orientation
                false, // Show Legend
                false, // Use tooltips
                false); // Configure chart to generate URLs?

        int rasterWidth = 4000;
        int rasterHeight = 3000; //4:3

        // The raster is kept for the report, so the chart is rendered once here rather than when
        // the report is built.
        image = new BufferedImage(rasterWidth, rasterHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        // 6.25 scales the 640x480 chart to the raster: 640 x 6.25 = 4000 and 480 x 6.25 = 3000.
        g2.transform(AffineTransform.getScaleInstance(6.25, 6.25));
        //transform to internal vector image 640x480 to external image dimension of 4000x3000
        chart.draw(g2, new Rectangle2D.Double(0, 0, 640, 480), null);
        // The graphics context is released once drawing is done; image keeps the pixels.
        g2.dispose();
    }

    public Image getImageForReport()
    {
        // Each call builds a new Image from the same raster.
        return Toolkit.getDefaultToolkit().createImage(image.getSource());
    }

    public void showGraph(JFrame mainframe)
    {
        // Choose a output frame
        JFrame frame1 = new ChartFrame("GarvaZo Graph", chart);
        try
        {
            // A missing or unreadable icon is only logged; the frame still opens.
            frame1.setIconImage(ImageIO.read(CMGraph.class.getResource("resources/cm.png")));
        }catch (IOException ex)
        {
            Logger.getLogger(CMGraph.class.getName()).log(Level.SEVERE, null, ex);
        }
        frame1.setLocationRelativeTo(mainframe);
        // Closing the chart disposes only this frame, not the application.
        frame1.setDefaultCloseOperation(frame1.DISPOSE_ON_CLOSE);
        frame1.setSize(640, 480);

        // Open it
        frame1.setVisible(true);

    }
}
