/*
 * Exposes the clients-service-metrics report as a filtered, paged JSON view and as an Excel
 * download. Both endpoints go through the same service getData method. The export asks for the
 * unpaged form and pulls the row list out of the returned wrapper. That list goes to the metrics
 * exporter, and the resulting workbook is streamed into the servlet response. Unlike the sibling
 * report controllers, the export here forwards the caller's language id rather than null.
 */
package q5.controller.reports;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.reports.ClientsServiceMetricsReportDTO;
import q5.dto.reports.ClientsServiceMetricsReportWrapperDTO;
import q5.service.reports.ClientsServiceMetricsReportService;
import q5.service.reports.ExcelExport.ClientsServiceMetricsExcelExporter;

/**
 * Relative base path "clientsServiceMetricsReport". The Lombok constructor lets Spring inject the
 * service.
 */
@RestController
@RequestMapping("clientsServiceMetricsReport")
@AllArgsConstructor
public class ClientsServiceMetricsReportController {
    /**
     * Shared by both endpoints; set once through the generated constructor.
     */
    private final ClientsServiceMetricsReportService clientsServiceMetricsReportService;

    @GetMapping(value = "/byFilters")
    public ClientsServiceMetricsReportWrapperDTO getByFilters(Long departmentId,
                                                              @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                                              @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                                              Long operationId,
                                                              Long groupQualificationId,
                                                              Long userId,
                                                              LocalTime clientWaitingTime,
                                                              @NonNull Long unitOfTimeEnumId,
                                                              Boolean groupGroupId,
                                                              Boolean groupClientSegmentId,
                                                              Boolean groupDepartmentId,
                                                              Boolean groupUserId,
                                                              Long page,
                                                              Long pageSize,
                                                              String orderByColumn,
                                                              Boolean isDescending,
                                                              Long currentLanguageId) {
        // Seventeen positional arguments, many of them Long or Boolean; their order must follow
        // the service signature, since a swap of same-typed neighbours still compiles.
        return clientsServiceMetricsReportService.getData(departmentId, dateStart, dateEnd, operationId, groupQualificationId, userId, clientWaitingTime, unitOfTimeEnumId, groupGroupId, groupClientSegmentId, groupDepartmentId, groupUserId, page, pageSize, orderByColumn, isDescending, currentLanguageId);
    }

    @GetMapping(value = "/export")
    public ResponseEntity export(HttpServletResponse response, Long departmentId,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                 Long operationId,
                                 Long groupQualificationId,
                                 Long userId,
                                 LocalTime clientWaitingTime,
                                 Long unitOfTimeEnumId,
                                 Boolean groupGroupId,
                                 Boolean groupClientSegmentId,
                                 Boolean groupDepartmentId,
                                 Boolean groupUserId,
                                 Long currentLanguageId) throws IOException {

        // Reuses the paged getData path with null page, page size and ordering column and false
        // for descending, then takes the row list out of the wrapper with
        // getClientsServiceMetricsReportDTOS. currentLanguageId is passed through, so
        // language-dependent values in the export follow the request.
        List<ClientsServiceMetricsReportDTO> data = clientsServiceMetricsReportService.getData(departmentId,
                dateStart,
                dateEnd,
                operationId,
                groupQualificationId,
                userId,
                clientWaitingTime,
                unitOfTimeEnumId,
                groupGroupId,
                groupClientSegmentId,
                groupDepartmentId,
                groupUserId,
                null,
                null,
                null,
                false, currentLanguageId).getClientsServiceMetricsReportDTOS();

        // The workbook is fully built in memory before the response is touched.
        XSSFWorkbook workbook = new ClientsServiceMetricsExcelExporter(data).export();

        // The header has to precede the write, because the response commits once the stream
        // flushes. Every download is named the same.
        response.setHeader("Content-Disposition", "attachment; filename=\"myFileName.xlsx\"");

        // The output stream is closed by try-with-resources before the catch and finally blocks
        // execute.
        try (ServletOutputStream out = response.getOutputStream()) {
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged to standard error and rethrown, so Spring sees the failure.
            throw e;
        } finally {
            // Closes the workbook whether or not the write succeeded.
            workbook.close();
        }

        // Returned after the body is already written and the stream closed; it adds nothing to the
        // response body.
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
