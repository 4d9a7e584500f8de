package q5.dto;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of the DTOs: the id of the entity they stand for. Serializable, since
 * ValidationService deep-copies DTOs.
 */
@Getter
@Setter
@ToString
public abstract class AbstractDTO implements Serializable {
    protected Long id;

    /**
     * A DTO without an id has not been saved yet.
     */
    @JsonIgnore
    public boolean isNew() {
        return id == null;
    }
}
