/*
 * Builds a spreadsheet sheet of client service metrics from a list of DTOs: a header row of 19
 * fixed column names, then one row per DTO. Both methods write into the sheet field inherited from
 * ReportExcelExporter, and only writeHeaderLine creates it, so it must run before writeDataLines.
 * Header cells use fixed indexes while data cells use a running counter, so the getter order must
 * follow the header order.
 */
package q5.service.reports.ExcelExport;

import java.util.List;

import org.apache.poi.ss.usermodel.Row;

import q5.dto.reports.ClientsServiceMetricsReportDTO;

public class ClientsServiceMetricsExcelExporter extends ReportExcelExporter<ClientsServiceMetricsReportDTO> {

    public ClientsServiceMetricsExcelExporter(List<ClientsServiceMetricsReportDTO> dataList) {
        super(dataList);
    }

    @Override
    public void writeHeaderLine() {
        // The workbook gets a new sheet named clientServiceMetrics, stored in the shared field
        // that writeDataLines later writes into.
        sheet = workbook.createSheet("clientServiceMetrics");

        Row headerRow = sheet.createRow(0);

        createCell(headerRow, 0, "departmentName");
        createCell(headerRow, 1, "operationGroupName");
        createCell(headerRow, 2, "userName");
        createCell(headerRow, 3, "clientSegmentName");
        createCell(headerRow, 4, "dateYear");
        createCell(headerRow, 5, "dateMonth");
        createCell(headerRow, 6, "dateDay");
        createCell(headerRow, 7, "dateHour");
        createCell(headerRow, 8, "numberTickets");
        createCell(headerRow, 9, "totalNumberOperations");
        createCell(headerRow, 10, "numberServedClients");
        createCell(headerRow, 11, "percentServedClients");
        createCell(headerRow, 12, "numberClientsWaitedNoMoreN");
        createCell(headerRow, 13, "percentClientsWaitedNoMoreN");
        createCell(headerRow, 14, "numberOutOfServiceCustomers");
        createCell(headerRow, 15, "percentOutOfServiceCustomers");
        createCell(headerRow, 16, "averageServiceTime");
        createCell(headerRow, 17, "averageWaitingTime");
        createCell(headerRow, 18, "averageTimeSpentInDepartment");
    }

    protected void writeDataLines()
    {
        // Data rows start under the header at row 1; for a list of n DTOs the last row index is n,
        // and an empty list writes no data rows.
        int rowCount = 1;

        for(ClientsServiceMetricsReportDTO dto: dataList) {
            Row row = sheet.createRow(rowCount++);

            // Resetting to zero per row keeps columns aligned: the fifth call, getDateYear, lands
            // in column 4 under dateYear.
            int columnCount = 0;

            createCell(row, columnCount++, dto.getDepartmentName());
            createCell(row, columnCount++, dto.getOperationGroupName());
            createCell(row, columnCount++, dto.getUserName());
            createCell(row, columnCount++, dto.getClientSegmentName());
            // Year, month, day and hour are written as four separate cells, columns 4 to 7, to
            // match the four date headers.
            createCell(row, columnCount++, dto.getDateYear());
            createCell(row, columnCount++, dto.getDateMonth());
            createCell(row, columnCount++, dto.getDateDay());
            createCell(row, columnCount++, dto.getDateHour());
            createCell(row, columnCount++, dto.getNumberTickets());
            createCell(row, columnCount++, dto.getTotalNumberOperations());
            createCell(row, columnCount++, dto.getNumberServedClients());
            createCell(row, columnCount++, dto.getPercentServedClients());
            createCell(row, columnCount++, dto.getNumberClientsWaitedNoMoreN());
            createCell(row, columnCount++, dto.getPercentClientsWaitedNoMoreN());
            createCell(row, columnCount++, dto.getNumberOutOfServiceCustomers());
            createCell(row, columnCount++, dto.getPercentOutOfServiceCustomers());
            createCell(row, columnCount++, dto.getAverageServiceTime());
            createCell(row, columnCount++, dto.getAverageWaitingTime());
            createCell(row, columnCount++, dto.getAverageTimeSpentInDepartment());
        }
    }
}
