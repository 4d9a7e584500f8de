/*
 * Builds a sheet of operator work summaries: a header of ten columns, then one row per DTO in list
 * order. The sheet is created in writeHeaderLine and kept in the inherited field that
 * writeDataLines writes into, so the header must be written first. Date parts come first in both
 * the header and the data rows, followed by department, user and the time figures.
 */
package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;

import q5.dto.reports.OperatorWorkSummaryReportDTO;

public class OperatorWorkSummaryExcelExporter extends ReportExcelExporter<OperatorWorkSummaryReportDTO>{

    public OperatorWorkSummaryExcelExporter(List<OperatorWorkSummaryReportDTO> dataList) {
        super(dataList);
    }

    @Override
    public void writeHeaderLine() {
        // This creates the sheet used by writeDataLines; without it first, the data rows have no
        // sheet to go into.
        sheet = workbook.createSheet("clientServiceMetrics");

        Row headerRow = sheet.createRow(0);

        createCell(headerRow, 0, "dateYear");
        createCell(headerRow, 1, "dateMonth");
        createCell(headerRow, 2, "dateDay");
        createCell(headerRow, 3, "dateHour");
        createCell(headerRow, 4, "departmentName");
        createCell(headerRow, 5, "userName");
        createCell(headerRow, 6, "sumWorkplaceTime");
        createCell(headerRow, 7, "clientServiceTime");
        createCell(headerRow, 8, "downtime");
        createCell(headerRow, 9, "downtimePercent");
    }

    @Override
    protected void writeDataLines() {
        // Data begins at row 1 below the header; an empty list leaves the header alone.
        int rowCount = 1;

        for(OperatorWorkSummaryReportDTO dto: dataList) {
            Row row = sheet.createRow(rowCount++);

            int columnCount = 0;

            // getYear fills column 0, under the dateYear header, and month, day and hour follow in
            // columns 1 to 3, matching the header order.
            createCell(row, columnCount++, dto.getYear());
            createCell(row, columnCount++, dto.getMonth());
            createCell(row, columnCount++, dto.getDay());
            createCell(row, columnCount++, dto.getHour());
            createCell(row, columnCount++, dto.getDepartmentName());
            createCell(row, columnCount++, dto.getUserName());
            createCell(row, columnCount++, dto.getSumWorkplaceTime());
            createCell(row, columnCount++, dto.getClientServiceTime());
            createCell(row, columnCount++, dto.getDowntime());
            createCell(row, columnCount++, dto.getDowntimePercent());
        }
    }
}
