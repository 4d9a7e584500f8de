package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Base of the report exporters: a workbook with one sheet, a header line and one line for each
 * row of the report. Subclasses create the sheet in writeHeaderLine and fill it in
 * writeDataLines.
 */
public abstract class ReportExcelExporter<T> {
    protected final XSSFWorkbook workbook = new XSSFWorkbook();
    protected XSSFSheet sheet;
    protected final List<T> dataList;

    protected ReportExcelExporter(List<T> dataList) {
        this.dataList = dataList;
    }

    public abstract void writeHeaderLine();

    protected abstract void writeDataLines();

    /**
     * Numbers go in as numbers; text, dates and times as text (ISO for dates and times); an absent value leaves the cell
     * empty.
     */
    protected void createCell(Row row, int columnCount, Object value) {
        Cell cell = row.createCell(columnCount);
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else {
            cell.setCellValue(value.toString());
        }
    }

    public XSSFWorkbook export() {
        writeHeaderLine();
        writeDataLines();
        return workbook;
    }
}
