/*
 * Builds a pre-recording sheet of 14 columns: department, date, operation, then ticket counts,
 * each followed by its percentage. writeHeaderLine creates the sheet in the inherited sheet field
 * and writes row 0, and writeDataLines fills rows 1 onward from dataList. Although writeDataLines
 * comes first in the source, it still needs writeHeaderLine to have run, because only that method
 * creates the sheet.
 */
package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;

import q5.dto.reports.PreRecordingReportDTO;

public class PreRecordingExcelExporter extends ReportExcelExporter<PreRecordingReportDTO>{


    public PreRecordingExcelExporter(List<PreRecordingReportDTO> dataList) {
        super(dataList);
    }

    /**
     * The order of methods in the source has no effect; what matters is that the sheet already
     * exists when this runs.
     */
    protected void writeDataLines()
    {
        int rowCount = 1;

        for(PreRecordingReportDTO dto: dataList) {
            Row row = sheet.createRow(rowCount++);

            // Each count and its percentage sit side by side: the fourth call, total
            // pre-registration tickets, lands in column 3, and the kiosk percentage ends the row
            // in column 13.
            int columnCount = 0;

            createCell(row, columnCount++, dto.getDepartmentName());
            createCell(row, columnCount++, dto.getServiceDate());
            createCell(row, columnCount++, dto.getOperationName());
            createCell(row, columnCount++, dto.getTotalPreRegistrationTickets());
            createCell(row, columnCount++, dto.getNumberOfTicketsInDemand());
            createCell(row, columnCount++, dto.getPercentageOfDemandedTicket());
            createCell(row, columnCount++, dto.getNumberOfUnclaimedTicket());
            createCell(row, columnCount++, dto.getPercentageOfUnclaimedTicket());
            createCell(row, columnCount++, dto.getNumberReceivedViaInternet());
            createCell(row, columnCount++, dto.getPercentageReceivedOverInternet());
            createCell(row, columnCount++, dto.getNumberReceivedThroughAdministrationModule());
            createCell(row, columnCount++, dto.getPercentageReceivedThroughAdministrationModule());
            createCell(row, columnCount++, dto.getNumberReceivedThroughTicketKiosk());
            createCell(row, columnCount++, dto.getPercentageReceivedThroughTicketKiosk());
        }
    }

    @Override
    public void writeHeaderLine() {
        // This sheet is named preRecording; the assignment is what makes the sheet field usable by
        // writeDataLines.
        sheet = workbook.createSheet("preRecording");

        Row headerRow = sheet.createRow(0);

        createCell(headerRow, 0, "departmentName");
        createCell(headerRow, 1, "serviceDate");
        createCell(headerRow, 2, "operationName");
        createCell(headerRow, 3, "totalPreRegistrationTickets");
        createCell(headerRow, 4, "numberOfTicketsInDemand");
        createCell(headerRow, 5, "percentageOfDemandedTicket");
        createCell(headerRow, 6, "numberOfUnclaimedTicket");
        createCell(headerRow, 7, "percentageOfUnclaimedTicket");
        createCell(headerRow, 8, "numberReceivedViaInternet");
        createCell(headerRow, 9, "percentageReceivedOverInternet");
        createCell(headerRow, 10, "numberReceivedThroughAdministrationModule");
        createCell(headerRow, 11, "percentageReceivedThroughAdministrationModule");
        createCell(headerRow, 12, "numberReceivedThroughTicketKiosk");
        createCell(headerRow, 13, "percentageReceivedThroughTicketKiosk");
    }
}
