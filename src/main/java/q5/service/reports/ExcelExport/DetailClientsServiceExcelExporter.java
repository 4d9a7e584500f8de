/*
 * Writes one spreadsheet row per serviced client from a list of detail DTOs, under a header row of
 * 17 column names. writeHeaderLine creates the sheet through the inherited workbook and stores it
 * in the shared sheet field, and writeDataLines then appends rows to that sheet. That shared field
 * makes the header call a precondition for the data call.
 */
package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;

import q5.dto.reports.DetailClientsServiceReportDTO;

public class DetailClientsServiceExcelExporter extends ReportExcelExporter<DetailClientsServiceReportDTO> {

    public DetailClientsServiceExcelExporter(List<DetailClientsServiceReportDTO> dataList) {
        super(dataList);
    }

    @Override
    public void writeHeaderLine() {
        // Creating the sheet here rather than in writeDataLines is why the header step must come
        // first; the sheet is named clientServiceMetrics.
        sheet = workbook.createSheet("clientServiceMetrics");

        Row headerRow = sheet.createRow(0);

        createCell(headerRow, 0, "departmentName");
        createCell(headerRow, 1, "workplaceName");
        createCell(headerRow, 2, "userLogin");
        createCell(headerRow, 3, "userName");
        createCell(headerRow, 4, "serviceDate");
        createCell(headerRow, 5, "confirmationCode");
        createCell(headerRow, 6, "ticketLetterAndNumber");
        createCell(headerRow, 7, "groupName");
        createCell(headerRow, 8, "operationName");
        createCell(headerRow, 9, "timeReceiptTicket");
        createCell(headerRow, 10, "waitingTime");
        createCell(headerRow, 11, "customerServiceStartTime");
        createCell(headerRow, 12, "serviceTime");
        createCell(headerRow, 13, "clientSegmentName");
        createCell(headerRow, 14, "denialServiceSymptom");
        createCell(headerRow, 15, "serviceChangeSign");
        createCell(headerRow, 16, "authorizationMethod");
    }

    protected void writeDataLines() {
        // Row 0 is taken by the header, so the first DTO goes to row 1 and each later DTO to the
        // next row.
        int rowCount = 1;

        for (DetailClientsServiceReportDTO dto: dataList) {
            Row row = sheet.createRow(rowCount++);

            // Columns come from a counter that rises after each cell, so reordering the calls
            // below moves values under the wrong header: the seventh call, the ticket letter and
            // number, lands in column 6.
            int columnCount = 0;

            createCell(row, columnCount++, dto.getDepartmentName());
            createCell(row, columnCount++, dto.getWorkplaceName());
            createCell(row, columnCount++, dto.getUserLogin());
            createCell(row, columnCount++, dto.getUserName());
            createCell(row, columnCount++, dto.getServiceDate());
            createCell(row, columnCount++, dto.getConfirmationCode());
            createCell(row, columnCount++, dto.getTicketLetterAndNumber());
            createCell(row, columnCount++, dto.getGroupName());
            createCell(row, columnCount++, dto.getOperationName());
            createCell(row, columnCount++, dto.getTimeReceiptTicket());
            createCell(row, columnCount++, dto.getWaitingTime());
            createCell(row, columnCount++, dto.getCustomerServiceStartTime());
            createCell(row, columnCount++, dto.getServiceTime());
            createCell(row, columnCount++, dto.getClientSegmentName());
            createCell(row, columnCount++, dto.getDenialServiceSymptom());
            createCell(row, columnCount++, dto.getServiceChangeSign());
            createCell(row, columnCount++, dto.getAuthorizationMethod());
        }
    }
}
