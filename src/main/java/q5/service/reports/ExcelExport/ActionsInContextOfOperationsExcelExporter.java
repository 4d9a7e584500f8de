/*
 * Turns a list of report DTOs about operations and ticket letters into one spreadsheet sheet, with
 * a header row of 18 column names and then one row per DTO. The constructor hands the list to
 * ReportExcelExporter, and both overridden methods work through its inherited sheet, workbook,
 * dataList and createCell members. writeHeaderLine creates the sheet that writeDataLines fills, so
 * it has to be called first. Each data row places its values in the same column order as the
 * header.
 */
package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;

import q5.dto.reports.ActionsInContextOfOperationsReportDTO;

public class ActionsInContextOfOperationsExcelExporter extends ReportExcelExporter<ActionsInContextOfOperationsReportDTO> {

    /**
     * The list is kept by the superclass and read back as dataList, which gives one data row per
     * element, in list order.
     */
    public ActionsInContextOfOperationsExcelExporter(List<ActionsInContextOfOperationsReportDTO> dataList) {
        super(dataList);
    }

    @Override
    public void writeHeaderLine() {
        // This assigns the shared sheet field; writeDataLines calls sheet.createRow, so it depends
        // on this line having run first.
        sheet = workbook.createSheet("clientServiceMetrics");

        Row headerRow = sheet.createRow(0);

        createCell(headerRow, 0, "departmentName");
        createCell(headerRow, 1, "ticketLetter");
        createCell(headerRow, 2, "operationOrGroup");
        createCell(headerRow, 3, "totalNumberOperations");
        createCell(headerRow, 4, "numberServedClients");
        createCell(headerRow, 5, "percentServedClients");
        createCell(headerRow, 6, "numberOfUnServedClients");
        createCell(headerRow, 7, "percentOfUnServedClients");
        createCell(headerRow, 8, "averageWaitingTime");
        createCell(headerRow, 9, "maximumWaitingTime");
        createCell(headerRow, 10, "waitingTimeLessThanAcceptable");
        createCell(headerRow, 11, "percentWaitingTimeLessThanAcceptable");
        createCell(headerRow, 12, "waitingTimeLongerThanAllowed");
        createCell(headerRow, 13, "percentWaitingTimeLongerThanAllowed");
        createCell(headerRow, 14, "averageServiceTime");
        createCell(headerRow, 15, "maximumServiceTime");
        createCell(headerRow, 16, "servedServiceForStandardTime");
        createCell(headerRow, 17, "percentServedServiceForStandardTime");
    }

    protected void writeDataLines()
    {
        // Row 0 holds the header, so data starts at row 1: three DTOs fill rows 1 to 3, and an
        // empty list leaves only the header.
        int rowCount = 1;

        for(ActionsInContextOfOperationsReportDTO dto: dataList) {
            Row row = sheet.createRow(rowCount++);

            // The counter restarts at zero for each row and moves up by one after every cell, so
            // call order sets the column: the ninth call, average waiting time, lands in column 8
            // under averageWaitingTime.
            int columnCount = 0;

            createCell(row, columnCount++, dto.getDepartmentName());
            createCell(row, columnCount++, dto.getTicketLetter());
            createCell(row, columnCount++, dto.getOperationOrGroup());
            createCell(row, columnCount++, dto.getTotalNumberOperations());
            createCell(row, columnCount++, dto.getNumberServedClients());
            createCell(row, columnCount++, dto.getPercentServedClients());
            createCell(row, columnCount++, dto.getNumberOfUnServedClients());
            createCell(row, columnCount++, dto.getPercentOfUnServedClients());
            createCell(row, columnCount++, dto.getAverageWaitingTime());
            createCell(row, columnCount++, dto.getMaximumWaitingTime());
            createCell(row, columnCount++, dto.getWaitingTimeLessThanAcceptable());
            createCell(row, columnCount++, dto.getPercentWaitingTimeLessThanAcceptable());
            createCell(row, columnCount++, dto.getWaitingTimeLongerThanAllowed());
            createCell(row, columnCount++, dto.getPercentWaitingTimeLongerThanAllowed());
            createCell(row, columnCount++, dto.getAverageServiceTime());
            createCell(row, columnCount++, dto.getMaximumServiceTime());
            createCell(row, columnCount++, dto.getServedServiceForStandardTime());
            createCell(row, columnCount++, dto.getPercentServedServiceForStandardTime());
        }
    }
}
