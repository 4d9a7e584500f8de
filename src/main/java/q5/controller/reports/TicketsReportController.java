/*
 * Exposes the tickets report under ticketsReport. One endpoint returns filtered rows as JSON, and
 * the other streams the rows as an Excel workbook download. Both hand their filters to
 * TicketsReportService. The export path then passes the returned list to TicketsExcelExporter and
 * writes the workbook straight to the servlet response.
 */
package q5.controller.reports;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.reports.TicketsReportDTO;
import q5.dto.reports.TicketsReportWrapperDTO;
import q5.service.reports.ExcelExport.TicketsExcelExporter;
import q5.service.reports.TicketsReportService;

@RestController
@RequestMapping(value = "ticketsReport")
public class TicketsReportController {
    private final TicketsReportService ticketsReportService;


    @GetMapping(value = "/byFilters")
    public TicketsReportWrapperDTO getByFilters(
            Long departmentId,
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
            Long workplaceIdId,
            String ticket,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,

            Long currentLanguageId) {

        return ticketsReportService.getData(departmentId, dateStart, dateEnd, workplaceIdId, ticket, page, pageSize, orderByColumn, isDescending, currentLanguageId);
    }

    @GetMapping(value = "/export")
    public ResponseEntity export(
            HttpServletResponse response,
            Long departmentId,
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateStart,
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) @NonNull LocalDate dateEnd,
            Long workplaceIdId,
            String ticket) throws IOException {

        // Unlike getByFilters, this passes null for page, size, sort column and language and false
        // for descending, whatever the caller sent.
        final List<TicketsReportDTO> list = ticketsReportService.callStoredFunctionByFilters(departmentId, dateStart, dateEnd, workplaceIdId, ticket, null, null, null, false, null);

        XSSFWorkbook workbook = new TicketsExcelExporter(list).export();

        // The attachment disposition makes a browser save the body as a file under this fixed
        // name.
        response.setHeader("Content-Disposition", "attachment; filename=\"myFileName.xlsx\"");

        // Try-with-resources closes the output stream, and the finally block closes the workbook
        // whether or not writing fails. An IOException is printed and then rethrown, so the
        // request still fails.
        try (ServletOutputStream out = response.getOutputStream()) {

            workbook.write(out);

        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            workbook.close();
        }

        // The workbook has already been written to the raw response, so this only signals success
        // with no entity body.
        return ResponseEntity.ok().build();
    }

    public TicketsReportController(final TicketsReportService ticketsReportService) {
        this.ticketsReportService = ticketsReportService;
    }
}
