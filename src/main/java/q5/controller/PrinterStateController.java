/*
 * Receives a printer state report as query parameters and forwards it to the registrar printer
 * state service.
 */
package q5.controller;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import q5.service.custom.RegistrarPrinterStateService;

@RestController
@RequestMapping("printer")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class PrinterStateController {

    private final RegistrarPrinterStateService registrarPrinterStatusService;

    @GetMapping("/setState")
    @ResponseStatus(HttpStatus.OK)
    public void setPrinterState(Long departmentId, Long deviceId, String printerState) {
        // The service takes the arguments as state, device id, department id, which is a different
        // order from the request parameters. The explicit 200 status leaves the body empty.
        registrarPrinterStatusService.sendPrinterState(printerState, deviceId, departmentId);
    }

}
