/*
 * Shared base for entity services. Each public method maps between entity E and DTO D with mapper
 * M and reads or writes through repository R, both of which Spring injects by type through the
 * setters. The class-level @Transactional wraps the methods declared here in Spring transactions
 * when they are called through the Spring proxy.
 */
package q5.service;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

import q5.domain.AbstractEntity;
import q5.dto.AbstractDTO;
import q5.mapper.GenericMapper;
import q5.repository.GenericRepository;

@Transactional
public abstract class GenericService<E extends AbstractEntity, D extends AbstractDTO, M extends GenericMapper<E, D>, R extends GenericRepository<E>> {

    protected M mapper;
    protected R repository;

    public void deleteById(@NonNull Long id) {
        repository.deleteById(id);
    }

    @NotNull
    public List<D> findAll() {
        List<E> entities = repository.findAll();
        List<D> result = mapper.toDTOS(entities);
        return result;
    }

    @NotNull
    public D findById(@NonNull Long id) {
        Optional<E> entityOptional = repository.findById(id);
        // A missing id throws IllegalStateException naming the id, so callers never receive null.
        E entity = entityOptional.orElseThrow(() -> new IllegalStateException(String.format("Сущность с id: %d не существует в базе данных", id)));
        return mapper.toDTO(entityOptional.get());
    }

    @NotNull
    public D save(@NonNull D dto) {
        E entity = mapper.toEntity(dto);
        repository.save(entity);
        D result = mapper.toDTO(entity);
        return result;
    }

    /**
     * Spring sets this after construction. Until both setters run, mapper and repository are null,
     * so an instance built by hand must call both setters first.
     */
    @Autowired
    public void setMapper(final M mapper) {
        this.mapper = mapper;
    }

    @Autowired
    public void setRepository(final R repository) {
        this.repository = repository;
    }
}
