/*
 * Spring bean that fills an OperationNodeCustomDTO from a node and its availability. It hands the
 * node's parent and operation to the lightweight conversions of the injected mappers.
 */
package q5.mapper.custom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.dto.custom.OperationNodeCustomDTO;
import q5.mapper.OperationMapper;
import q5.mapper.OperationNodeMapper;

@Component
public class OperationNodeCustomMapperImpl implements OperationNodeCustomMapper{

    /**
     * Injected by Spring. An instance built with new leaves both mappers null, and toDTO then
     * throws NullPointerException whenever a node is given.
     */
    @Autowired
    private OperationNodeMapper operationNodeMapper;

    @Autowired
    private OperationMapper operationMapper;


    @Override
    public OperationNodeCustomDTO toDTO(OperationNode operationNode, OperationNodeAvailability operationNodeAvailability) {
        // Returns null only when both inputs are null. Otherwise each present input fills its own
        // fields, and the fields of a missing input stay unset.
        if ( operationNode == null && operationNodeAvailability == null ) {
            return null;
        }

        OperationNodeCustomDTO operationNodeCustomDTO = new OperationNodeCustomDTO();

        if ( operationNode != null ) {
            operationNodeCustomDTO.setParent(operationNodeMapper.toDTOLightweight(operationNode.getParent()));
            operationNodeCustomDTO.setNameRu(operationNode.getNameRu());
            // The null check is needed because calling longValue on a null order number would
            // throw. With the check, a missing value leaves orderNumber unset, and a value of 3
            // becomes 3L.
            if (operationNode.getOrderNumber() != null)
            operationNodeCustomDTO.setOrderNumber(operationNode.getOrderNumber().longValue());
            operationNodeCustomDTO.setOperationNodeId(operationNode.getId());
            operationNodeCustomDTO.setNameEn(operationNode.getNameEn());
            operationNodeCustomDTO.setNameCustomLanguage2(operationNode.getNameCustomLanguage2());
            operationNodeCustomDTO.setOperation(operationMapper.toDTOLightweight(operationNode.getOperation()));
            operationNodeCustomDTO.setNameCustomLanguage3(operationNode.getNameCustomLanguage3());
            operationNodeCustomDTO.setNameCustomLanguage1(operationNode.getNameCustomLanguage1());
        }
        if ( operationNodeAvailability != null ) {
            operationNodeCustomDTO.setVisible(operationNodeAvailability.getVisible());
            operationNodeCustomDTO.setActive(operationNodeAvailability.getActive());
        }

        return operationNodeCustomDTO;
    }
}
