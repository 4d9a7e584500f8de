/*
 * Reads departments from the repository and maps them to DTOs through the mapper, either every
 * department or a single one by id. Both methods run in the class-level transaction.
 */
package q5.service.custom;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.domain.Department;
import q5.dto.DepartmentDTO;
import q5.mapper.DepartmentMapper;
import q5.repository.DepartmentRepository;

/**
 * Кастомный класс обслуживания отделений
 */

@Service
@Transactional
public class DepartmentCustomService
{
    private final DepartmentMapper departmentMapper;
    private final DepartmentRepository departmentRepository;

    /**
     * Получение всех отделений
     * @return
     */
    public List<DepartmentDTO> findAllDepartments()
    {
        // The mapper converts the entities in one call. Any filtering or ordering comes from the
        // repository's findAll.
        List<Department> entities = departmentRepository.findAll();
        List<DepartmentDTO> result = departmentMapper.toDTOS(entities);

        return  result;
    }

    /**
     * Получение одного отделения
     * @param departmentId
     * @return
     */
    public DepartmentDTO findDepartmentById(@NonNull Long departmentId) {
        Optional<Department> entityOptional = departmentRepository.findById(departmentId);
        // A missing id throws an IllegalStateException whose message includes the id, for example
        // 7.
        Department entity = entityOptional.orElseThrow(() -> new IllegalStateException(String.format("Сущность с id: %d не существует в базе данных", departmentId)));

        // This line is reached only when the entity exists, so the get call cannot fail here.
        return departmentMapper.toDTO(entityOptional.get());
    }

    public DepartmentCustomService(final DepartmentMapper departmentMapper, final DepartmentRepository departmentRepository) {
        this.departmentMapper = departmentMapper;
        this.departmentRepository = departmentRepository;
    }
}
