/*
 * Declares four no-argument lookups, each returning one fixed DeviceType record.
 */
package q5.repository.custom;

import q5.domain.DeviceType;

public interface DeviceTypeRepositoryCustom {

    DeviceType find1TicketKiosk();

    DeviceType find2MainInformationBoard();

    DeviceType find3OperatorPanel();

    DeviceType find4OperatorConsole();

}
