/*
 * Reads the stored values of a central setting and returns them as DTOs.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.CentralSettingValue;
import q5.dto.CentralSettingValueDTO;
import q5.mapper.CentralSettingValueMapper;
import q5.repository.CentralSettingValueRepository;

@Service
public class CentralSettingValueService extends GenericService<CentralSettingValue, CentralSettingValueDTO, CentralSettingValueMapper, CentralSettingValueRepository>{

  /**
   * Matches on the parent setting's id and returns its values. A null id is rejected by Lombok.
   */
  public List<CentralSettingValueDTO> findByCentralSettingId(@NonNull Long centralSettingId) {
    return mapper.toDTOS(repository.findByCentralSettingId(centralSettingId));
  }
}
