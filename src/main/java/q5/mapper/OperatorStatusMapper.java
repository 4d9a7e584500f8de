/*
 * Declares the mapper between OperatorStatus and OperatorStatusDTO, with nothing beyond
 * GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.OperatorStatus;
import q5.dto.OperatorStatusDTO;

@Mapper
public interface OperatorStatusMapper extends GenericMapper<OperatorStatus, OperatorStatusDTO> {
}
