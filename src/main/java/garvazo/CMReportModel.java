package garvazo;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Model tisku reportu. Obsahuje atributy reportu a metodu vytvoření PDF
 *
 */
public class CMReportModel {
    /**
     * nastavení programu
     */
    private CMConfig configuration;
   /**
     * název produktu
     */
    private String productName;
    /**
     * název mikroorganismu
     */
   private String mikroorgName;
    /**
     * požadovaná F- hodnota
     */
   private String requiredFValue;
    /**
     * skutečná (vypočtenná) F- hodnota
     */
   private String realFValue;
    /**
     * hodnota pH
     */
   private float pHvalue;
   /**
     * referenční hodnota
     */
   private float refTemp;
   /**
     * počet objednávek
     */
   private int ordersValue;
   /**
     * doba předzpracování
     */
   private int preProcessTime;
   /**
     * cesta k souboru s daty
     */
   private String CSVFilePath;
   /**
     * datum
     */
   private String date;
   /**
     * operátor
     */
   private String operator;
   /**
     * směna
     */
   private String shift;
   /**
     * stroj
     */
   private String machine;
   /**
     * dávka
     */
   private String batch;
   /**
     * komentář
     */
   private String descText;
   /**
     * obrázek s grafem
     */
   private Image image;
   /**
     * přidat graf
     */
   private boolean addGraph;
   
    /**
     * Kontruktor modelu
     * @param configuration nastavení programu
     */
    public CMReportModel(CMConfig configuration) {
        // The configuration is read only for the temperature unit in createPDF.
        this.configuration = configuration;
    }
    /**
     * Nastaví název produktu
     * @param product název produktu
     */
    public void setProduct(String product) {
        this.productName = product;
    }
     /**
     * Získá název produktu
     * @return product  název produktu
     */
    public String getProduct() {
        return productName;
    }
    /**
     * Nastaví název mikroorganismu
     * @param mikroorg název mikroorganismu
     */
    public void setMikroorg(String mikroorg) {
        this.mikroorgName = mikroorg;
    }
     /**
     * Získá název mikroorganismu
     * @return mikroorg  název mikroorganismu
     */
    public String getMikroorg() {
        return mikroorgName;
    }
    /**
     * Nastaví hodnotu pH
     * @param pHvalue  hodnota pH
     */
    public void setpHvalue(float pHvalue) {
        this.pHvalue = pHvalue;
    }
     /**
     * Získá hodnotu pH
     * @return pH  hodnota pH
     */
    public float getpHvalue() {
        return pHvalue;
    }
    /**
     * Nastaví referenční teplotu
     * @param refTemp  referenční teplota
     */
    public void setRefTemp(float refTemp) {
        this.refTemp = refTemp;
    }
     /**
     * Získá referenční teplotu
     * @return refTemp  referenční teplota
     */
    public float getRefTemp() {
        return refTemp;
    }
    /**
     * Nastaví hodnotu objednávek
     * @param ordersValue hodnota objednávek
     */
    public void setOrdersValue(int ordersValue) {
        this.ordersValue = ordersValue;
    }
     /**
     * Získá hodnotu objednávek
     * @return ordersValue hodnota objednávek
     */
    public int getOrdersValue() {
        return ordersValue;
    }
    /**
     * Nastaví dobu předzpracování
     * @param preProcessTime doba předzpracování
     */
    public void setPreProcessTime(int preProcessTime) {
        this.preProcessTime = preProcessTime;
    }
     /**
     * Získá dobu předzpracování
     * @return preProcessTime doba předzpracování
     */
    public int getPreProcessTime() {
        return preProcessTime;
    }
    /**
     * Nastaví F- hodnotu, která je potřebná
     * @param  requiredFValue nezbytná F- hodnota
     */
    public void setRequiredFValue(String requiredFValue){
            this.requiredFValue = requiredFValue;
    }
    /**
     * Získá F- hodnotu potřebnou
     * @return requiredFValue potřebná F- hodnota
     */
    public String getRequiredFValue(){
        return requiredFValue;
    }
    /**
     * Nastaví výslednou F- hodnotu
     * @param  realFValue skutečná F- hodnota
     */
    public void setRealFValue(String realFValue){
            this.realFValue = realFValue;
    }
    /**
     * Získá výslednou F- hodnotu potřebnou
     * @return realFValue skutečná F- hodnota
     */
    public String getRealFValue(){
        return realFValue;
    }

    /**
     * Nastaví cestu k souboru s daty
     * @param csvFilePath cesta k souboru s daty
     */
    public void setCSVFilePath(String csvFilePath){
        this.CSVFilePath = csvFilePath;
    }

    /**
     * Získá cestu k souboru s daty
     * @return CSVFilePath cesta k souboru s daty
     */
    public String getCSVFilePath(){
        return CSVFilePath;
    }

     /**
     * Nastaví datum
     * @param date datum
     */
    public void setDate(String date){
        this.date = date;
    }

    /**
     * Získá datum
     * @return date datum
     */
    public String getDate(){
        return date;
    }

    /**
     * Nastaví operátora
     * @param operator operátor
     */
    public void setOperator(String operator){
        this.operator = operator;
    }

    /**
     * Získá operátora
     * @return operator operátor
     */
    public String getOperator(){
        return operator;
    }

    /**
     * Nastaví směnu
     * @param shift směna
     */
    public void setShift(String shift){
        this.shift = shift;
    }

    /**
     * Získá směnu
     * @return shift směna
     */
    public String getShift(){
        return shift;
    }

    /**
     * Nastaví stroj
     * @param machine stroj
     */
    public void setMachine(String machine){
        this.machine = machine;
    }

    /**
     * Získá stroj
     * @return machine stroj
     */
    public String getMachine(){
        return machine;
    }

    /**
     * Nastaví dávku
     * @param batch dávka
     */
    public void setBatch(String batch){
        this.batch = batch;
    }

    /**
     * Získá dávku
     * @return batch dávka
     */
    public String getBatch(){
        return batch;
    }

    /**
     * Nastaví přidání grafu
     * @param addGraph přidat graf
     */
    public void setAddGraph(boolean addGraph){
        this.addGraph = addGraph;
    }

    /**
     * Získá přidání grafu
     * @return addGraph přidat graf
     */
    public boolean getAddGraph(){
        return addGraph;
    }

    /**
     * Nastaví komentář
     * @param descText komentář
     */
    public void setDescText(String descText){
        this.descText = descText;
    }

    /**
     * Získá komentář
     * @return descText komentář
     */
    public String getDescText(){
        return descText;
    }

    /**
     * Nastaví obrázek grafu
     * @param imageForReport obrázek grafu
     */
    public void setImage(Image imageForReport){
        this.image = imageForReport;
    }

    /**
     * Získá obrázek grafu
     * @return image obrázek grafu
     */
    public Image getImage(){
        return image;
    }

    /**
     * Metoda vytvoří soubor PDF s daty výpočtu F a tepelného vývoje
     * @param saveFile referenční na uložený soubor PDF
     * @throws java.io.FileNotFoundException
     * @throws java.lang.Exception
     */
    public void createPDF(File saveFile) throws FileNotFoundException, Exception{

        // Resource mapa pro lokalisaci textů
        ResourceMap resourceMap = Application.getInstance(CMApp.class).getContext().getResourceMap(CMReportModel.class);

        // Formát
        Document document = new Document(PageSize.A4, 40, 40, 40, 40);

        // The output file is opened here, so an unwritable path throws FileNotFoundException
        // before the document is opened. The writer must be attached before document.open().
        PdfWriter.getInstance(document, new FileOutputStream(saveFile));

        // Vlastnosti PDF souboru
        document.addAuthor(System.getProperty("user.name"));
        // Metadata has to be added before document.open().
        document.addTitle("GarvaZo report");
        // The subject is the product name, so setProduct should be called before this method.
        document.addSubject(getProduct());

        // font pro PDF s podporou cp1250
        BaseFont helvetica = BaseFont.createFont("Helvetica","Cp1250",true);

        // nastavení fontů
        Font font_normal = new Font(helvetica, 10,Font.NORMAL);
        // All four fonts share the Cp1250 base font, so Czech characters in labels and user text
        // can be shown.
        Font font_bold = new Font(helvetica, 10,Font.BOLD);
        Font font_title = new Font(helvetica, 16,Font.BOLD);
        Font font_subtitle = new Font(helvetica, 12,Font.BOLD);

        // These are relative widths. On A4 (595 pt) minus two 40 pt margins the tables span 515
        // pt, so 2:6 gives about 129 pt for labels and 386 pt for values.
        float[] colWidth = {2f, 6f};

        // otevřít dokument
        document.open();

        // vytvořit obsah PDF
        Paragraph Title = new Paragraph(resourceMap.getString("PDFtitle.text"), font_title);
        Title.setAlignment(Element.ALIGN_CENTER);
        // Spacing is in points.
        Title.setSpacingAfter(30);
        document.add(Title);

        // vytvořit a nastavit tabulku
        PdfPTable table = new PdfPTable(colWidth);
        table.setWidthPercentage(100);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);

        // zaplnit tabulku daty
        table.addCell(new Phrase(resourceMap.getString("PDFdate.text"), font_bold));
        // Cells fill the two columns left to right, so each label must be followed by exactly one
        // value. An extra or missing cell shifts every later pair and leaves the last row
        // incomplete.
        table.addCell(new Phrase(getDate(), font_normal));
        table.addCell(new Phrase(resourceMap.getString("PDFproduct.text"), font_bold));
        table.addCell(new Phrase(getProduct(), font_normal));
        table.addCell(new Phrase(resourceMap.getString("PDFbatch.text"), font_bold));
        table.addCell(new Phrase(getBatch(), font_normal));
        table.addCell(new Phrase(resourceMap.getString("PDFoperator.text"), font_bold));
        table.addCell(new Phrase(getOperator(), font_normal));
        table.addCell(new Phrase(resourceMap.getString("PDFshift.text"), font_bold));
        table.addCell(new Phrase(getShift(), font_normal));
        table.addCell(new Phrase(resourceMap.getString("PDFmachine.text"), font_bold));
        table.addCell(new Phrase(getMachine(),font_normal));
        table.addCell(new Phrase(resourceMap.getString("PDFdesc.text"), font_bold));
        table.addCell(new Phrase(getDescText(), font_normal));

        document.add(table);

        // vytvořit další název ("podnadpis")
        Paragraph subtitle = new Paragraph(resourceMap.getString("PDFsubtitle.text"), font_subtitle);
        subtitle.setAlignment(Element.ALIGN_LEFT);
        subtitle.setSpacingBefore(20);
        subtitle.setSpacingAfter(10);
        document.add(subtitle);

        // Nastaví šířku jednotlivých sloupců do tabulky
        colWidth[1] = 4f;
        // Vytvoří tabulku
        PdfPTable table2 = new PdfPTable(colWidth);
        // With colWidth now 2:4, the label column gets one third of 515 pt, about 172 pt, and the
        // values about 343 pt.
        table2.setWidthPercentage(100);
        // Nastaví ohraničení buňek v tabulce (žádné)
        table2.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        table2.setHorizontalAlignment(Element.ALIGN_LEFT);

        // Prints at most one decimal and no trailing zero: 4.0 prints as "4" and 4.25 as "4.2",
        // since DecimalFormat rounds half-even by default.
        DecimalFormat fm = new DecimalFormat("#.#");
        // Obsahy buňek
        table2.addCell(new Phrase(resourceMap.getString("PDFpHValue.text"), font_bold));
        table2.addCell(new Phrase(fm.format(getpHvalue()), font_normal));
        table2.addCell(new Phrase(resourceMap.getString("PDFrefTemp.text"), font_bold));
        // The reference temperature is followed by the degree sign and the "temperature" option
        // from the configuration, so 121.0 becomes "121°" plus that option.
        table2.addCell(new Phrase(fm.format(getRefTemp())+"\u00b0"+configuration.getOption("temperature"), font_normal));
        table2.addCell(new Phrase(resourceMap.getString("PDForders.text"), font_bold));
        table2.addCell(new Phrase(Integer.toString(getOrdersValue()), font_normal));
        table2.addCell(new Phrase(resourceMap.getString("PDFpreprocess.text"), font_bold));
        // Pre-processing time is printed as a whole number followed by a localized unit.
        table2.addCell(new Phrase(Integer.toString(getPreProcessTime())+" "+resourceMap.getString("PDFpreprocessunits.text"), font_normal));
        table2.addCell(new Phrase(resourceMap.getString("PDFmikroorg.text"), font_bold));
        table2.addCell(new Phrase(getMikroorg(), font_normal));
        table2.addCell(new Phrase(resourceMap.getString("PDFreqedinactivity.text"), font_bold));
        // F-values are stored as strings and printed exactly as set, with no formatting here.
        table2.addCell(new Phrase(getRequiredFValue(), font_normal));
        table2.addCell(new Phrase(resourceMap.getString("PDFrealedinactivity.text"), font_bold));
        table2.addCell(new Phrase(getRealFValue(), font_normal));

        document.add(table2);

        // Jestli, chce zahrnout graf
        if (getAddGraph()){
            // Reached only when addGraph is true, and then setImage must have been called first.
            // The null colour means no colour replaces transparent pixels.
            com.lowagie.text.Image pdfImage = com.lowagie.text.Image.getInstance(image,null);
            // Scales the image to 12 percent of its pixel size taken as points. A 2000 pixel wide
            // graph becomes 240 pt, inside the 515 pt text width.
            pdfImage.scalePercent(12);
            pdfImage.setSpacingBefore(20);
            document.add(pdfImage);
        }

        // Uzavřít dokument
        document.close();
    }
}
