/*
 * Provides the detailed per-client service report, filtered by department, date range, workplace,
 * user, qualification group, operation, ticket, client segment and several time ranges. A paged
 * JSON view returns the service's wrapper directly. The export fetches the full row list through
 * the service's stored-function call, turns it into an XSSF workbook with the detail exporter, and
 * streams it into the servlet response. The two endpoints share only the injected service, and
 * they accept the same filter parameters in the same order.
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

import q5.dto.reports.DetailClientsServiceReportDTO;
import q5.dto.reports.DetailClientsServiceReportWrapperDTO;
import q5.service.reports.DetailClientsServiceReportService;
import q5.service.reports.ExcelExport.DetailClientsServiceExcelExporter;

/**
 * Relative base path "detailClientsServiceReport". Spring injects the service through the
 * constructor that Lombok generates.
 */
@RestController
@RequestMapping("detailClientsServiceReport")
@AllArgsConstructor
public class DetailClientsServiceReportController {
    /**
     * Used by both endpoints; assigned once through the generated constructor.
     */
    private final DetailClientsServiceReportService detailClientsServiceReportService;

    @GetMapping(value = "/byFilters")
    public DetailClientsServiceReportWrapperDTO getByFilters(Long departmentId,
                                                             @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                                             @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                                             Long workplaceId,
                                                             Long userId,
                                                             Long groupQualificationId,
                                                             Long operationId,
                                                             String ticketLetterAndNumber,
                                                             Long clientSegmentId,
                                                             LocalTime clientWaitingTimeFrom,
                                                             LocalTime clientWaitingTimeTo,
                                                             LocalTime clientServiceTimeFrom,
                                                             LocalTime clientServiceTimeTo,
                                                             LocalTime timeSpentInDepartmentFrom,
                                                             LocalTime timeSpentInDepartmentTo,
                                                             Integer deniedService,
                                                             Integer serviceChanged,
                                                             Long authorizationMethodId,
                                                             Long page,
                                                             Long pageSize,
                                                             String orderByColumn,
                                                             Boolean isDescending,
                                                             Long currentLanguageId) {
        // Twenty-three positional arguments that must keep the service's order. The three From/To
        // LocalTime pairs and the many Long ids are especially easy to transpose without a compile
        // error.
        return detailClientsServiceReportService.getData(departmentId,
                                                         dateStart,
                                                         dateEnd,
                                                         workplaceId,
                                                         userId,
                                                         groupQualificationId,
                                                         operationId,
                                                         ticketLetterAndNumber,
                                                         clientSegmentId,
                                                         clientWaitingTimeFrom,
                                                         clientWaitingTimeTo,
                                                         clientServiceTimeFrom,
                                                         clientServiceTimeTo,
                                                         timeSpentInDepartmentFrom,
                                                         timeSpentInDepartmentTo,
                                                         deniedService,
                                                         serviceChanged,
                                                         authorizationMethodId,
                                                         page,
                                                         pageSize,
                                                         orderByColumn,
                                                         isDescending,
                                                         currentLanguageId);
    }

    /**
     * Carries the same eighteen filters as byFilters, in the same order, but none of the paging,
     * ordering or language parameters.
     */
    @GetMapping(value = "/export")
    public ResponseEntity export(HttpServletResponse response, Long departmentId,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                 Long workplaceId,
                                 Long userId,
                                 Long groupQualificationId,
                                 Long operationId,
                                 String ticketLetterAndNumber,
                                 Long clientSegmentId,
                                 LocalTime clientWaitingTimeFrom,
                                 LocalTime clientWaitingTimeTo,
                                 LocalTime clientServiceTimeFrom,
                                 LocalTime clientServiceTimeTo,
                                 LocalTime timeSpentInDepartmentFrom,
                                 LocalTime timeSpentInDepartmentTo,
                                 Integer deniedService,
                                 Integer serviceChanged,
                                 Long authorizationMethodId) throws IOException {

        // Filters are forwarded in the byFilters order. The trailing arguments are null page, page
        // size and ordering column, false for descending, and a null language id, so the export
        // does not use the caller's language. The result is already a plain list, with no paged
        // wrapper.
        List<DetailClientsServiceReportDTO> data = detailClientsServiceReportService.callStoredFunctionByFilters(departmentId, dateStart, dateEnd,
                workplaceId, userId, groupQualificationId, operationId, ticketLetterAndNumber, clientSegmentId,
                clientWaitingTimeFrom, clientWaitingTimeTo, clientServiceTimeFrom, clientServiceTimeTo,
                timeSpentInDepartmentFrom, timeSpentInDepartmentTo, deniedService, serviceChanged, authorizationMethodId,
                null, null, null, false, null);

        // The exporter builds the complete workbook in memory from the list before any bytes are
        // sent.
        XSSFWorkbook workbook = new DetailClientsServiceExcelExporter(data)
                .export();

        // The header must be set before the body is written, since the response is committed once
        // the stream flushes. The attachment name is fixed.
        response.setHeader("Content-Disposition", "attachment; filename=\"myFileName.xlsx\"");

        // try-with-resources closes the output stream first, and only then do the catch and
        // finally blocks run.
        try (ServletOutputStream out = response.getOutputStream()) {
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so the request ends in an error rather
            // than a normal return.
            throw e;
        } finally {
            // Closes the workbook on both the success path and the failure path.
            workbook.close();
        }

        // The body has already been written and the stream closed, so this entity changes nothing
        // the client receives.
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
