/*
 * Serves the pre-recording report, filtered only by department and date range, as an Excel
 * download and as a paged JSON view. The export calls the service's stored-function method with
 * paging, ordering and language left empty. It builds an XSSF workbook from the rows with the
 * pre-recording exporter and writes it to the servlet response. byFilters returns the service's
 * paged wrapper unchanged.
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

import q5.dto.reports.PreRecordingReportDTO;
import q5.dto.reports.PreRecordingReportWrapperDTO;
import q5.service.reports.ExcelExport.PreRecordingExcelExporter;
import q5.service.reports.PreRecordingReportService;

/**
 * Relative base path "preRecordingReport". Spring injects the service through the Lombok-generated
 * constructor.
 */
@RestController
@RequestMapping("preRecordingReport")
@AllArgsConstructor
public class PreRecordingReportController {
    private final PreRecordingReportService preRecordingReportService;

    @GetMapping(value = "/export")
    public ResponseEntity export(HttpServletResponse response, Long departmentId,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd) throws IOException {
        // After the three filters come null page, page size and ordering column, false for
        // descending and a null language id, the same trailing order that getData receives.
        List<PreRecordingReportDTO> data = preRecordingReportService.callStoredFunctionByFilters(departmentId, dateStart, dateEnd, null, null, null,
                false, null);
        XSSFWorkbook workbook = new PreRecordingExcelExporter(data).export();

        // Set before the body is written, since a flushed response is committed. The file name is
        // fixed.
        response.setHeader("Content-Disposition", "attachment; filename=\"myFileName.xlsx\"");

        // try-with-resources closes the stream before the catch and finally blocks run; the
        // finally block then closes the workbook on both paths.
        try (ServletOutputStream out = response.getOutputStream()) {
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            workbook.close();
        }

        return new ResponseEntity<>(HttpStatus.OK);
    }

    @GetMapping(value = "/byFilters")
    public PreRecordingReportWrapperDTO getByFilters(Long departmentId,
                                          @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                          @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                          Long page,
                                          Long pageSize,
                                          String orderByColumn,
                                          Boolean isDescending,
                                          Long currentLanguageId) {

        return preRecordingReportService.getData(departmentId, dateStart, dateEnd, page,
                                                 pageSize, orderByColumn, isDescending, currentLanguageId);
    }
}
