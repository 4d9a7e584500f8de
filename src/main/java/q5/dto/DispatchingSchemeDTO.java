/*
 * Names one dispatching scheme in Russian and English; with no constructor annotation only the
 * default constructor exists, so both names start null until their setters run.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(of = {"nameRu"}, callSuper=false)
@ToString(callSuper = true)
/**
 * ДТО, объект схемы(алгоритма) диспетчеризации
 */
public class DispatchingSchemeDTO extends AbstractDTO {
	@NonNull
	private String nameRu;
	@NonNull
	private String nameEn;
}
