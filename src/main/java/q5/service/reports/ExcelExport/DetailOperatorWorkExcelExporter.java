/*
 * Writes operator work intervals as spreadsheet rows, with six columns from department name to
 * session time. writeHeaderLine creates the shared sheet and its header row, and writeDataLines
 * then adds one row per DTO from row 1 onward, so the header call must come first.
 */
package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;

import q5.dto.reports.DetailOperatorWorkReportDTO;

public class DetailOperatorWorkExcelExporter extends ReportExcelExporter<DetailOperatorWorkReportDTO> {

    public DetailOperatorWorkExcelExporter(List<DetailOperatorWorkReportDTO> dataList) {
        super(dataList);
    }

    @Override
    public void writeHeaderLine() {
        // Sets the inherited sheet field that writeDataLines relies on.
        sheet = workbook.createSheet("clientServiceMetrics");

        Row headerRow = sheet.createRow(0);

        createCell(headerRow, 0, "departmentName");
        createCell(headerRow, 1, "userName");
        createCell(headerRow, 2, "intervalType");
        createCell(headerRow, 3, "startDt");
        createCell(headerRow, 4, "endDt");
        createCell(headerRow, 5, "sessionTime");
    }

    protected void writeDataLines()
    {
        int rowCount = 1;

        for(DetailOperatorWorkReportDTO dto: dataList) {
            Row row = sheet.createRow(rowCount++);

            // The running counter puts the fourth value, the start, in column 3 under startDt, so
            // the call order must match the header.
            int columnCount = 0;

            createCell(row, columnCount++, dto.getDepartmentName());
            createCell(row, columnCount++, dto.getUserName());
            createCell(row, columnCount++, dto.getIntervalType());
            createCell(row, columnCount++, dto.getStartDt());
            createCell(row, columnCount++, dto.getEndDt());
            createCell(row, columnCount++, dto.getSessionTime());
        }
    }
}
