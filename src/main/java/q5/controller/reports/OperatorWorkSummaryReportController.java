/*
 * Serves the operator-work summary report under "operatorWorkSummaryReport" as a paged JSON view
 * and as an Excel download. Both endpoints require a unit-of-time id in addition to the date range
 * and can group by department or by user. byFilters forwards its parameters to the service's
 * getData method. The export calls the service's stored-function method with paging, ordering and
 * language left empty. It builds an XSSF workbook from the rows with the summary exporter and
 * streams the workbook into the servlet response.
 */
package q5.controller.reports;

import java.io.IOException;
import java.time.LocalDate;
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

import q5.dto.reports.OperatorWorkSummaryReportDTO;
import q5.dto.reports.OperatorWorkSummaryReportWrapperDTO;
import q5.service.reports.ExcelExport.OperatorWorkSummaryExcelExporter;
import q5.service.reports.OperatorWorkSummaryReportService;

/**
 * Relative base path "operatorWorkSummaryReport". Lombok's constructor lets Spring inject the
 * service.
 */
@RestController
@RequestMapping("operatorWorkSummaryReport")
@AllArgsConstructor
public class OperatorWorkSummaryReportController {
    /**
     * Assigned once through the generated constructor; used by the report endpoints below.
     */
    private final OperatorWorkSummaryReportService operatorWorkSummaryReportService;

    @GetMapping(value = "/all")
    public void getAll() {

    }

    @GetMapping(value = "/byFilters")
    public OperatorWorkSummaryReportWrapperDTO getByFilters(Long departmentId,
                                                            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                                            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                                            Long userId,
                                                            @NonNull Long unitOfTimeEnumId,
                                                            Boolean groupGroupId,
                                                            Boolean groupDepartmentId,
                                                            Boolean groupUserId,
                                                            Long page,
                                                            Long pageSize,
                                                            String orderByColumn,
                                                            Boolean isDescending,
                                                            Long currentLanguageId) {
        // The service receives twelve positional arguments. groupDepartmentId comes before
        // groupUserId, and the same order is used in export.
        return operatorWorkSummaryReportService.getData(departmentId, dateStart, dateEnd, userId, unitOfTimeEnumId, groupDepartmentId, groupUserId, page, pageSize, orderByColumn, isDescending, currentLanguageId);
    }

    @GetMapping(value = "/export")
    public ResponseEntity export(HttpServletResponse response, Long departmentId,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                 Long userId,
                                 @NonNull Long unitOfTimeEnumId,
                                 Boolean groupDepartmentId,
                                 Boolean groupUserId) throws IOException {

        // The filters are followed by null page, page size and ordering column, false for
        // descending and a null language id.
        List<OperatorWorkSummaryReportDTO> data = operatorWorkSummaryReportService.callStoredFunctionByFilters(departmentId, dateStart, dateEnd,
                userId, unitOfTimeEnumId, groupDepartmentId,
                groupUserId, null, null, null, false, null);
        // The summary exporter produces the complete workbook in memory.
        XSSFWorkbook workbook = new OperatorWorkSummaryExcelExporter(data).export();

        // Must come before the write; a committed response ignores later headers. The download
        // name does not vary.
        response.setHeader("Content-Disposition", "attachment; filename=\"myFileName.xlsx\"");

        // The stream closes through try-with-resources ahead of the catch and finally blocks.
        try (ServletOutputStream out = response.getOutputStream()) {
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the request fails visibly instead of returning normally.
            throw e;
        } finally {
            // Releases the workbook whether or not the write threw.
            workbook.close();
        }

        return new ResponseEntity<>(HttpStatus.OK);
    }
}
