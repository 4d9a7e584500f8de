/*
 * Returns fixed ways of queuing, each getter loading one row by a constant id through the
 * inherited findById.
 */
package q5.service;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.WayOfQueuing;
import q5.dto.WayOfQueuingDTO;
import q5.mapper.WayOfQueuingMapper;
import q5.repository.WayOfQueuingRepository;

/**
 * Сервис для работы со способом вызова
 */
@Service
@AllArgsConstructor
public class WayOfQueuingService extends GenericService<
        WayOfQueuing, WayOfQueuingDTO, WayOfQueuingMapper, WayOfQueuingRepository
        > {
    /**
     * Loads the row whose id is the ticket-kiosk constant.
     */
    public WayOfQueuingDTO find1Registrar() {
        return findById(Constants.WAY_OF_QUEUING_TICKET_KIOSK_ID);
    }

    public WayOfQueuingDTO find2Internet() {
        return findById(Constants.WAY_OF_QUEUING_INTERNET_ID);
    }

    public WayOfQueuingDTO find3AdminModule() {
        return findById(Constants.WAY_OF_QUEUING_ADMIN_MODULE_ID);
    }

    public WayOfQueuingDTO find4LiveQueue() {
        return findById(Constants.WAY_OF_QUEUING_LIVE_QUEUE_ID);
    }

    /**
     * Loads the row whose id is the all-device constant.
     */
    public WayOfQueuingDTO find5ForAllOriginator() {
        return findById(Constants.WAY_OF_QUEUING_ALL_DEVICE_ID);
    }
}
