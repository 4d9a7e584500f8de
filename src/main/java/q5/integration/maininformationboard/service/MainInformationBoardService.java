/*
 * Announces a client call, recall or finish on every main information board of a department. The
 * mapper builds one message, the repository lists the department's board devices, and the remote
 * DAO sends that same message to each device. The two overloads differ only in where the
 * department and workplace come from.
 */
package q5.integration.maininformationboard.service;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.Device;
import q5.dto.ClientDTO;
import q5.dto.UserDTO;
import q5.integration.maininformationboard.dto.MainInformationBoardDTO;
import q5.integration.maininformationboard.mapper.MainInformationBoardMapper;
import q5.integration.maininformationboard.remotedao.MainInformationBoardRemoteDAO;
import q5.repository.DeviceRepository;

@Service
@RequiredArgsConstructor
public class MainInformationBoardService {
    private final MainInformationBoardRemoteDAO mainInformationBoardRemoteDAO;
    private final MainInformationBoardMapper mainInformationBoardMapper;
    private final DeviceRepository deviceRepository;

    /**
     * Uses the user already set on clientDTO, which must have a department and a workplace since
     * both are read; if no board devices are found, nothing is sent.
     */
    public void send(@NonNull ClientDTO clientDTO, boolean reCall, boolean finish){
        MainInformationBoardDTO mainInformationBoardDTO =
                mainInformationBoardMapper.map(clientDTO, reCall, finish);

        List<Device> mainInformationBoardDTOS = deviceRepository
                .findByDepartmentIdAndDeviceTypeId(clientDTO.getUser().getDepartment().getId(),
                        Constants.DEVICE_TYPE_2_MAIN_INFORMATION_BOARD_ID);

        for (Device device: mainInformationBoardDTOS){
            mainInformationBoardRemoteDAO.send(device.getId(), mainInformationBoardDTO);
        }
    }

    public void send(@NonNull ClientDTO clientDTO, @NonNull UserDTO userDTO, boolean reCall, boolean finish){
        // Replaces the user on the caller's clientDTO before mapping, so the caller sees userDTO
        // set afterwards; the mapper then reads the workplace from userDTO.
        clientDTO.setUser(userDTO);
        MainInformationBoardDTO mainInformationBoardDTO =
                mainInformationBoardMapper.map(clientDTO, reCall, finish);

        List<Device> mainInformationBoardDTOS = deviceRepository
                .findByDepartmentIdAndDeviceTypeId(userDTO.getDepartment().getId(),
                        Constants.DEVICE_TYPE_2_MAIN_INFORMATION_BOARD_ID);

        for (Device device: mainInformationBoardDTOS){
            mainInformationBoardRemoteDAO.send(device.getId(), mainInformationBoardDTO);
        }
    }
}
