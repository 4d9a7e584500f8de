package q5.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

import q5.domain.AbstractEntity;

/**
 * Общий интерфейс для работы с сущностями
 */
@NoRepositoryBean
public interface GenericRepository<E extends AbstractEntity> extends JpaRepository<E, Long> {
}
