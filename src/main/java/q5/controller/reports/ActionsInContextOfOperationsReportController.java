/*
 * Serves the actions-in-context-of-operations report over HTTP, as a paged JSON view and as an
 * Excel download built from the same filters. Both endpoints hand their request parameters to the
 * report service. The view returns the service's wrapper object unchanged. The export takes a
 * plain row list from the service's stored-function call, has the report exporter build an XSSF
 * workbook from it, and streams that workbook into the servlet response. The only shared state is
 * the injected service, so the two endpoints can be called in any order.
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

import q5.dto.reports.ActionsInContextOfOperationsReportDTO;
import q5.dto.reports.ActionsInContextOfOperationsReportWrapperDTO;
import q5.service.reports.ActionsInContextOfOperationsReportService;
import q5.service.reports.ExcelExport.ActionsInContextOfOperationsExcelExporter;

/**
 * Endpoints live under the relative path "actionsInContextOfOperationsReport". Lombok generates a
 * constructor taking the single final field, and Spring uses that constructor to inject the
 * service.
 */
@RestController
@RequestMapping("actionsInContextOfOperationsReport")
@AllArgsConstructor
public class ActionsInContextOfOperationsReportController {
    /**
     * Injected once through the generated constructor and used by both endpoints.
     */
    private final ActionsInContextOfOperationsReportService actionsInContextOfOperationsReportService;

    @GetMapping(value = "/byFilters")
    public ActionsInContextOfOperationsReportWrapperDTO getByFilters(Long departmentId,
                                                                     @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                                                     @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                                                     Long workplaceId,
                                                                     Long userId,
                                                                     Boolean isGroupByGroup,

                                                                     Long page,
                                                                     Long pageSize,
                                                                     String orderByColumn,
                                                                     Boolean isDescending,
                                                                     Long currentLanguageId) {
        // The argument order must match the service signature exactly: several neighbouring
        // parameters share the type Long or Boolean, so swapping two of them would still compile.
        return actionsInContextOfOperationsReportService.getData(departmentId, dateStart, dateEnd, workplaceId, userId,
                                                                 isGroupByGroup, page, pageSize, orderByColumn, isDescending, currentLanguageId);
    }

    /**
     * Takes the raw servlet response so the workbook bytes can be written straight to it. The
     * paging, ordering and language parameters of byFilters are not accepted here.
     */
    @GetMapping(value = "/export")
    public ResponseEntity export(HttpServletResponse response, Long departmentId,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
                                 Long workplaceId,
                                 Long userId,
                                 Boolean isGroupByGroup) throws IOException {

                                                                             // Null page, page size and ordering column, false
                                                                             // for descending and a null language id fill the
                                                                             // last five positions. The list goes to the exporter
                                                                             // without passing through the paged wrapper used by
                                                                             // byFilters.
                                                                             List<ActionsInContextOfOperationsReportDTO> data = actionsInContextOfOperationsReportService.callStoredFunctionByFilters(departmentId,
                                                                                 dateStart, dateEnd,
                                                                                workplaceId, userId,
                                                                                isGroupByGroup, null, null,
                                                                                null,false, null);

        // The whole workbook is built in memory before anything is written to the response.
        XSSFWorkbook workbook = new ActionsInContextOfOperationsExcelExporter(data).export();

        // Must be set before the first write: once the output stream flushes, the response is
        // committed and further headers are ignored. The download name is the same for every
        // request.
        response.setHeader("Content-Disposition", "attachment; filename=\"myFileName.xlsx\"");

        // try-with-resources closes the output stream before the catch and finally blocks run.
        try (ServletOutputStream out = response.getOutputStream()) {
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing after the stack trace lets the failure propagate to Spring instead of
            // ending as a normal return.
            throw e;
        } finally {
            // Runs on success and on failure, so the workbook's resources are released even when
            // the write throws.
            workbook.close();
        }

        // By this point the body has already been written and the stream closed, so this entity
        // adds no content to what the client receives.
        return new ResponseEntity<>(HttpStatus.OK);



    }
}
