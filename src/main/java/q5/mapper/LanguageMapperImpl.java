/*
 * Converts Language entities to LanguageDTO objects and back by copying id, code and the three
 * name fields. The single-object methods first look the source up in a
 * CycleAvoidingMappingContext. On a miss they create a new object, register it with the context,
 * then fill it. The list methods return null for a null list and otherwise pass each element, in
 * order, to toDTO or toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Language;
import q5.dto.LanguageDTO;

@Component
public class LanguageMapperImpl implements LanguageMapper {

    @Override
    public LanguageDTO toDTOCycleAvoiding(Language language, CycleAvoidingMappingContext context) {
        // A hit returns the object already made from this source within the same context, so
        // mapping one Language twice through that context yields one DTO.
        LanguageDTO languageDTO = context.getMappedInstance( language, LanguageDTO.class );
        if ( languageDTO != null ) {
            return languageDTO;
        }

        if ( language == null ) {
            return null;
        }

        LanguageDTO languageDTO1 = new LanguageDTO();

        // Registration comes before the field copies, so the context already holds this DTO while
        // it is being filled.
        context.storeMappedInstance( language, languageDTO1 );

        languageDTO1.setId( language.getId() );
        languageDTO1.setCode( language.getCode() );
        languageDTO1.setNameRu( language.getNameRu() );
        languageDTO1.setNameEn( language.getNameEn() );
        languageDTO1.setNameOrigin( language.getNameOrigin() );

        return languageDTO1;
    }

    @Override
    public List<LanguageDTO> toDTOS(List<Language> languages) {
        if ( languages == null ) {
            return null;
        }

        // The list is sized to the input; an empty input gives an empty list, not null.
        List<LanguageDTO> list = new ArrayList<LanguageDTO>( languages.size() );
        for ( Language language : languages ) {
            list.add( toDTO( language ) );
        }

        return list;
    }

    @Override
    public List<Language> toEntities(List<LanguageDTO> languageDTOS) {
        if ( languageDTOS == null ) {
            return null;
        }

        List<Language> list = new ArrayList<Language>( languageDTOS.size() );
        for ( LanguageDTO languageDTO : languageDTOS ) {
            list.add( toEntity( languageDTO ) );
        }

        return list;
    }

    @Override
    public Language toEntityCycleAvoiding(LanguageDTO languageDTO, CycleAvoidingMappingContext context) {
        Language language = context.getMappedInstance( languageDTO, Language.class );
        if ( language != null ) {
            return language;
        }

        if ( languageDTO == null ) {
            return null;
        }

        Language language1 = new Language();

        context.storeMappedInstance( languageDTO, language1 );

        language1.setId( languageDTO.getId() );
        language1.setCode( languageDTO.getCode() );
        language1.setNameRu( languageDTO.getNameRu() );
        language1.setNameEn( languageDTO.getNameEn() );
        language1.setNameOrigin( languageDTO.getNameOrigin() );

        return language1;
    }
}
