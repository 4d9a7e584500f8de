/*
 * Saves and deletes group qualifications, adding integrity checks on top of GenericService. Saving
 * reloads the care scheme, the group and, when present, the ticket template through their
 * services, so a missing reference fails before anything is written. Deleting refuses when the
 * care scheme is used by a configuration package usage or the qualification appears in a grouping;
 * otherwise it clears the role group assignments and then removes the row.
 */
package q5.service;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

import q5.domain.GroupQualification;
import q5.dto.CareSchemeDTO;
import q5.dto.GroupDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.TicketTemplateDTO;
import q5.mapper.GroupQualificationMapper;
import q5.repository.ConfigurationPackageUsageRepository;
import q5.repository.GroupQualificationRepository;
import q5.repository.GroupingRepository;
import q5.repository.RoleGroupAssignmentRepository;

@Service
@AllArgsConstructor
public class GroupQualificationService extends GenericService<GroupQualification, GroupQualificationDTO, GroupQualificationMapper, GroupQualificationRepository> {
    private final CareSchemeService careSchemeService;
    private final GroupService groupService;
    private final TicketTemplateService ticketTemplateService;
    private final ConfigurationPackageUsageRepository configurationPackageUsageRepository;
    private final GroupingRepository groupingRepository;
    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;

    public GroupQualificationDTO saveWithValidation(@NonNull GroupQualificationDTO groupQualificationDTO) {
        //  Проверка существования связанных сущностей для базы данных
        CareSchemeDTO careSchemeDTO = careSchemeService.findById(groupQualificationDTO.getCareScheme().getId());
        groupQualificationDTO.setCareScheme(careSchemeDTO);
        // The ticket template is optional: when it is null, it stays null and no lookup runs.
        if (groupQualificationDTO.getTicketTemplate() != null) {
            TicketTemplateDTO ticketTemplateDTO = ticketTemplateService.findById(groupQualificationDTO.getTicketTemplate().getId());
            groupQualificationDTO.setTicketTemplate(ticketTemplateDTO);
        }
        GroupDTO groupDTO = groupService.findById(groupQualificationDTO.getGroup().getId());
        groupQualificationDTO.setGroup(groupDTO);
        return super.save(groupQualificationDTO);
    }

    public void deleteByIdWithValidation(@NonNull Long id) {
        // Проверка на использование схемы обслуживания в конфигурационном описании подразделения
        // Через групповой квалификационный описатель
        Long careSchemeId = findById(id).getCareScheme().getId();
        if (configurationPackageUsageRepository.existsByConfigurationPackage_CareScheme_Id(careSchemeId)) {
            throw new DataIntegrityViolationException("Care scheme is used in department(s). Group qualification couldn't be deleted");
        }
        // Проверка на использование квалификационного описателя в таблице группировок
        if (groupingRepository.existsByGroupQualificationId(id)) {
            throw new DataIntegrityViolationException("Grouping qualification is used in grouping and couldn't be deleted");
        }
        // Reached only when both checks pass; a thrown DataIntegrityViolationException leaves the
        // row in place. The automatic role assignments go with it.
        roleGroupAssignmentRepository.deleteAllByGroupQualificationId(id);
        super.deleteById(id);
    }

    public List<GroupQualificationDTO> findByGroupId(@NonNull Long groupId) {
        return mapper.toDTOS(repository.findByGroupId(groupId));
    }

    public List<GroupQualificationDTO> findAllByCareSchemeId(Long id) {
        return mapper.toDTOS(repository.findAllByCareSchemeId(id));
    }
}
