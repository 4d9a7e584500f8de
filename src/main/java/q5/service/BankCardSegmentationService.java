/*
 * Manages bank card segmentation ranges, each with a start and end number, a handbooks kit and
 * optionally a client segment. Lookups read by kit or by id and convert through the inherited
 * mapper, with variants that also map the client segment. Saving goes through
 * findDependenciesAndSaveBankCardSegmentation, which reloads the referenced kit and segment by id
 * and rejects a range that duplicates or overlaps another range of the same kit before delegating
 * to the inherited save.
 */
package q5.service;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.BankCardSegmentation;
import q5.dto.BankCardSegmentationDTO;
import q5.exception.NotUniqueValueException;
import q5.exception.WrongValueException;
import q5.mapper.BankCardSegmentationMapper;
import q5.repository.BankCardSegmentationRepository;

@Service
@AllArgsConstructor
public class BankCardSegmentationService extends GenericService<BankCardSegmentation, BankCardSegmentationDTO,
    BankCardSegmentationMapper, BankCardSegmentationRepository> {

    private final ClientSegmentService clientSegmentService;
    private final HandbooksKitService handbooksKitService;

    /**
     * Deletes one id at a time, so each id costs its own repository call; an empty list does
     * nothing.
     */
    public void deleteAll(List<Long> bankCardSegmentationIds) {
        bankCardSegmentationIds.forEach(id -> repository.deleteById(id));
    }

    public List<BankCardSegmentationDTO> findByHandbooksKitId(@NonNull Long handbooksKitId) {
        return mapper.toDTOS(repository.findByHandbooksKitId(handbooksKitId));
    }

    public List<BankCardSegmentationDTO> findByHandbooksKitIdWithClientSegment(@NonNull Long handbooksKitId) {
        return mapper.toDTOSWithClientSegment(repository.findByHandbooksKitId(handbooksKitId));
    }

    public BankCardSegmentationDTO findByIdWithClientSegment(@NonNull Long id) {
        // Optional.get throws NoSuchElementException when no row has this id.
        return mapper.toDTOWithClientSegment(repository.findById(id).get());
    }

    public BankCardSegmentationDTO findDependenciesAndSaveBankCardSegmentation(@NonNull BankCardSegmentationDTO bankCardSegmentationDTO) {
        Long handbooksKitId = null;
        if (bankCardSegmentationDTO.getHandbooksKit() != null) {
            handbooksKitId = bankCardSegmentationDTO.getHandbooksKit().getId();
            // Replaces the kit sent by the client with the one loaded by its id.
            bankCardSegmentationDTO.setHandbooksKit(handbooksKitService.findById(handbooksKitId));
        }

        List<BankCardSegmentationDTO> bankCardSegmentationDTOS = findByHandbooksKitId(handbooksKitId);
        // For an existing record its stored copy is removed so it is not compared with itself;
        // List.remove only drops it if the list holds an element equal to what findById returns.
        if (!bankCardSegmentationDTO.isNew()) {
            bankCardSegmentationDTOS.remove(findById(bankCardSegmentationDTO.getId()));
        }

        // Exact duplicates get their own exception: with an existing range 100-200, a new 100-200
        // throws NotUniqueValueException.
        boolean isNotUniqueValue = bankCardSegmentationDTOS.stream().anyMatch(b ->
            bankCardSegmentationDTO.getStartNumber().equals(b.getStartNumber()) &&
                bankCardSegmentationDTO.getEndNumber().equals(b.getEndNumber()));
        if (isNotUniqueValue) {
            throw new NotUniqueValueException();
        }

        // Three cases cover every overlap with inclusive bounds: new start inside b, new end
        // inside b, or the new range enclosing b. With an existing 100-200, a new 150-250 hits the
        // first case, 50-120 the second and 50-300 the third, while 201-300 passes.
        boolean isUnavailableValue = bankCardSegmentationDTOS.stream().anyMatch(b ->
            (bankCardSegmentationDTO.getStartNumber() >= b.getStartNumber() &&
                bankCardSegmentationDTO.getStartNumber() <= b.getEndNumber()) ||
                (bankCardSegmentationDTO.getEndNumber() >= b.getStartNumber() &&
                    bankCardSegmentationDTO.getEndNumber() <= b.getEndNumber()) ||
                (bankCardSegmentationDTO.getStartNumber() <= b.getStartNumber() &&
                    bankCardSegmentationDTO.getEndNumber() >= b.getEndNumber()));
        if (isUnavailableValue) {
            throw new WrongValueException("Введенный диапазон значений входит в уже существующий диапазон значений.");
        }

        // The client segment is optional and, when present, is replaced by the one loaded by its
        // id.
        if (bankCardSegmentationDTO.getClientSegment() != null) {
            bankCardSegmentationDTO.setClientSegment(clientSegmentService.findById(bankCardSegmentationDTO.getClientSegment().getId()));
        }
        return save(bankCardSegmentationDTO);
    }
}
