/*
 * Exports ticket records to a spreadsheet sheet: a header of twelve column names, then one row per
 * DTO in list order. writeHeaderLine creates the sheet and writes row 0, and writeDataLines fills
 * rows from 1 onward in the same shared sheet field, so the header call comes first.
 */
package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;

import q5.dto.reports.TicketsReportDTO;

public class TicketsExcelExporter extends ReportExcelExporter<TicketsReportDTO> {

    public TicketsExcelExporter(List<TicketsReportDTO> dataList) {
        super(dataList);
    }

    @Override
    public void writeHeaderLine() {
        // Stores the new sheet in the inherited field that writeDataLines uses to create rows.
        sheet = workbook.createSheet("clientServiceMetrics");

        Row headerRow = sheet.createRow(0);

        createCell(headerRow, 0, "departmentName");
        createCell(headerRow, 1, "ticket");
        createCell(headerRow, 2, "operationName");
        createCell(headerRow, 3, "workplaceName");
        createCell(headerRow, 4, "operatorName");
        createCell(headerRow, 5, "registrationDateTime");
        createCell(headerRow, 6, "startServiceTime");
        createCell(headerRow, 7, "finishServiceTime");
        createCell(headerRow, 8, "serviceDurationTime");
        createCell(headerRow, 9, "deferredTime");
        createCell(headerRow, 10, "waitingDurationTime");
        createCell(headerRow, 11, "presenceInDepartmentTime");
    }

    @Override
    protected void writeDataLines() {
        // Starting at 1 keeps data off the header row; five tickets fill rows 1 to 5.
        int rowCount = 1;

        for (TicketsReportDTO dto: dataList) {
            Row row = sheet.createRow(rowCount++);

            // Column positions come from call order: the sixth call, registration date and time,
            // lands in column 5 under registrationDateTime.
            int columnCount = 0;

            createCell(row, columnCount++, dto.getDepartmentName());
            createCell(row, columnCount++, dto.getTicket());
            createCell(row, columnCount++, dto.getOperationName());
            createCell(row, columnCount++, dto.getWorkplaceName());
            createCell(row, columnCount++, dto.getOperatorName());
            createCell(row, columnCount++, dto.getRegistrationDateTime());
            createCell(row, columnCount++, dto.getStartServiceTime());
            createCell(row, columnCount++, dto.getFinishServiceTime());
            createCell(row, columnCount++, dto.getServiceDurationTime());
            createCell(row, columnCount++, dto.getDeferredTime());
            createCell(row, columnCount++, dto.getWaitingDurationTime());
            createCell(row, columnCount++, dto.getPresenceInDepartmentTime());
        }
    }
}
