/*
 * Serves the detailed operator-work report under the path "detailOperatorsWorkReport", which
 * differs from the class name. Filters are department, date range and user. The byFilters endpoint
 * returns the service's paged wrapper as is. The export calls the service's stored-function method
 * with paging, ordering and language left empty. It builds an XSSF workbook from the rows with the
 * operator-work exporter and writes it into the servlet response.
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

import q5.dto.reports.DetailOperatorWorkReportDTO;
import q5.dto.reports.DetailOperatorWorkReportWrapperDTO;
import q5.service.reports.DetailOperatorWorkReportService;
import q5.service.reports.ExcelExport.DetailOperatorWorkExcelExporter;

/**
 * Clients must call "detailOperatorsWorkReport" (note "Operators"); renaming the class does not
 * change the URL.
 */
@RestController
@RequestMapping("detailOperatorsWorkReport")
@AllArgsConstructor
public class DetailOperatorWorkReportController {
    /**
     * Injected by Spring through the constructor Lombok generates, and shared by both endpoints.
     */
    private final DetailOperatorWorkReportService detailOperatorWorkReportService;

    @GetMapping(value = "/byFilters")
    public DetailOperatorWorkReportWrapperDTO getByFilters(Long departmentId,
                                                           @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                                           @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                                           Long userId,
                                                           Long page,
                                                           Long pageSize,
                                                           String orderByColumn,
                                                           Boolean isDescending,
                                                           Long currentLanguageId) {
        // Nine arguments in the order the service expects; export repeats this order when it calls
        // callStoredFunctionByFilters.
        return detailOperatorWorkReportService.getData(departmentId,
                                                       dateStart,
                                                       dateEnd,
                                                       userId,
                                                       page,
                                                       pageSize,
                                                       orderByColumn,
                                                       isDescending,
                                                       currentLanguageId);
    }


    /**
     * Only department, date range and user are accepted; the export never receives paging,
     * ordering or language values.
     */
    @GetMapping(value = "/export")
    public ResponseEntity export(HttpServletResponse response, Long departmentId,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                 Long userId) throws IOException {

        // The four filters are followed by null page, page size and ordering column, false for
        // descending and a null language id, matching the positions getData uses for those values.
        List<DetailOperatorWorkReportDTO> data = detailOperatorWorkReportService.callStoredFunctionByFilters(departmentId,
                                                                               dateStart, dateEnd,
                                                                               userId, null,
                                                                               null, null,
                                                                               false, null);

        // The workbook exists fully in memory before the response is written.
        XSSFWorkbook workbook = new DetailOperatorWorkExcelExporter(data).export();

        // Set before writing, because headers are ignored once the flushed stream commits the
        // response. The file name is constant.
        response.setHeader("Content-Disposition", "attachment; filename=\"myFileName.xlsx\"");

        // The stream is closed by try-with-resources before catch or finally runs.
        try (ServletOutputStream out = response.getOutputStream()) {
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            // Printing and then rethrowing makes the write failure visible to Spring.
            throw e;
        } finally {
            // The workbook is closed on every path out of the try.
            workbook.close();
        }

        return new ResponseEntity<>(HttpStatus.OK);
    }
}
