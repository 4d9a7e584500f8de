/*
 * Validates and saves loyalty card segmentations, which are numbered card ranges that belong to a
 * handbooks kit and may name a client segment. The save method loads the full kit, reads all
 * ranges of that kit and leaves out the stored copy of the record being edited. It then rejects an
 * identical range before it rejects an overlapping one, loads the full client segment and saves
 * through the inherited save. The other methods read segmentations by kit or by id and map them
 * with or without the client segment.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.domain.LoyaltyCardSegmentation;
import q5.dto.LoyaltyCardSegmentationDTO;
import q5.exception.NotUniqueValueException;
import q5.exception.WrongValueException;
import q5.mapper.LoyaltyCardSegmentationMapper;
import q5.repository.LoyaltyCardSegmentationRepository;

/**
 * Сервис, отвечающий за работу с сущностью {@link LoyaltyCardSegmentation}.
 */
@Service
@RequiredArgsConstructor
public class LoyaltyCardSegmentationService
        extends GenericService<LoyaltyCardSegmentation,
        LoyaltyCardSegmentationDTO,
        LoyaltyCardSegmentationMapper,
        LoyaltyCardSegmentationRepository> {

    /**
     * Used only to load the full client segment before saving.
     */
    private final ClientSegmentService clientSegmentService;

    /**
     * Used only to load the full handbooks kit, whose id selects the ranges that are checked for
     * collisions.
     */
    private final HandbooksKitService handbooksKitService;

    public void deleteAll(List<Long> loyaltyCardSegmentationIds) {
        // Deletes one id at a time with separate repository calls; an empty list deletes nothing.
        loyaltyCardSegmentationIds.forEach(repository::deleteById);
    }

    public List<LoyaltyCardSegmentationDTO> findByHandbooksKitId(@NonNull
                                                                 Long handbooksKitId) {
        return this.mapper.toDTOS(repository.findByHandbooksKitId(handbooksKitId));
    }

    public List<LoyaltyCardSegmentationDTO> findByHandbooksKitIdWithClientSegment(@NonNull
                                                                                   Long handbooksKitId) {
        // Same query as findByHandbooksKitId, mapped with the variant that also fills in the
        // client segment.
        return (mapper.toDTOSWithClientSegment(repository.findByHandbooksKitId(handbooksKitId)));
    }

    public LoyaltyCardSegmentationDTO findByIdWithClientSegment(@NonNull Long id) {
        // Optional.get throws NoSuchElementException when no segmentation has this id.
        return mapper.toDTOWithClientSegment(repository.findById(id).get());
    }


    /**
     * Подгружает набор справочников и клиентский сегмент по переданному DTO объекту сегментации
     * программы лояльности, производит проверку диапазона номеров и в случае успеха сохраняет сущность.
     *
     * @param loyaltyCardSegmentationDTO сегментация программы лояльности которую необходимо сохранить.
     * @return сохранённая сегментация программы лояльности
     */
    public LoyaltyCardSegmentationDTO findDependenciesAndSaveLoyaltyCardSegmentation(
            @NonNull LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO) {

        final List<LoyaltyCardSegmentationDTO> loyaltyCardSegmentationDTOS;

        // If the DTO carries no kit, the id stays null, and the Lombok @NonNull check in
        // findByHandbooksKitId then throws NullPointerException, so the save cannot go ahead
        // without a kit.
        Long handbooksKitId = null;
        if (loyaltyCardSegmentationDTO.getHandbooksKit() != null) {
            handbooksKitId = loyaltyCardSegmentationDTO.getHandbooksKit().getId();
            // Replaces the kit reference sent by the client with the full kit loaded by its id.
            loyaltyCardSegmentationDTO.setHandbooksKit(handbooksKitService.findById(handbooksKitId));
        }

        loyaltyCardSegmentationDTOS = findByHandbooksKitId(handbooksKitId);
        if (!loyaltyCardSegmentationDTO.isNew()) {
            // When editing, the stored version of this record is taken out of the list so its old
            // range isn't compared against itself; List.remove finds it through the DTO's equals.
            loyaltyCardSegmentationDTOS.remove(this.findById(loyaltyCardSegmentationDTO.getId()));
        }

        // Checked before the overlap test so that an exact copy of an existing range gets
        // NotUniqueValueException instead of WrongValueException.
        boolean isNotUniqueValue = loyaltyCardSegmentationDTOS
                .stream()
                .anyMatch(l -> loyaltyCardSegmentationDTO.getStartNumber()
                                       .equals(l.getStartNumber()) &&
                        loyaltyCardSegmentationDTO.getEndNumber().equals(l.getEndNumber()));
        if (isNotUniqueValue) {
            throw new NotUniqueValueException();
        }
        // Bounds are inclusive. The first two conditions catch a start or an end that falls inside
        // an existing range, and the third catches a new range that covers one. With 100–199
        // stored, 150–250 matches the first condition, 199–300 also matches it because 199 <= 199,
        // and 200–299 matches none of them.
        boolean isUnavailableValue = loyaltyCardSegmentationDTOS
                .stream()
                .anyMatch(l -> loyaltyCardSegmentationDTO.getStartNumber() >=
                        l.getStartNumber() &&
                        loyaltyCardSegmentationDTO.getStartNumber() <= l.getEndNumber() ||
                        loyaltyCardSegmentationDTO.getEndNumber() >=
                                l.getStartNumber() &&
                        loyaltyCardSegmentationDTO.getEndNumber() <= l.getEndNumber() ||
                        loyaltyCardSegmentationDTO.getStartNumber() <= l.getStartNumber()
                                && loyaltyCardSegmentationDTO.getEndNumber() >= l.getEndNumber());
        if (isUnavailableValue) {
            throw new WrongValueException("Введенный диапазон значений " +
                                                  "входит в уже существующий диапазон значений.");
        }

        if (loyaltyCardSegmentationDTO.getClientSegment() != null) {
            // Loaded only after both checks pass; the client reference is replaced by the full
            // segment found by its id.
            loyaltyCardSegmentationDTO.setClientSegment(clientSegmentService.findById(loyaltyCardSegmentationDTO.getClientSegment().getId()));
        }
        return save(loyaltyCardSegmentationDTO);
    }

}
