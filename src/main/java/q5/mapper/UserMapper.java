/*
 * Converts User entities to UserDTO through several named projections, each naming which fields
 * are filled or skipped, and maps DTOs back to entities without the photo file name. Projections
 * that carry a photo take the entity's photoFileName path, read that file from disk and
 * zlib-inflate the bytes into photo, while the same path's extension becomes photoFileType. Nested
 * department, workplace and role values mostly go through qualified methods picked by name, and
 * the list methods apply one projection to each element. The context-taking overloads share one
 * CycleAvoidingMappingContext across a mapping call, and their no-context forms create a fresh one
 * for each call.
 */
package q5.mapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.mapstruct.BeanMapping;
import org.mapstruct.Context;
import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.User;
import q5.dto.UserDTO;

/**
 * Generated code can call the listed mappers for nested department, workplace and schedule values,
 * and qualifier names such as toDTOLightweight are looked up among their methods as well as this
 * interface's.
 */
@Mapper(uses = {
        DepartmentMapper.class,
        WorkplaceMapper.class,
        ScheduleDayOfWeekMapper.class
})
public interface UserMapper extends GenericMapper<User, UserDTO> {

    @Named("fromPathToExtension")
    static String fromPathToExtension(String photoFilePath) {
        if (photoFilePath == null) {
            return null;
        }
        // Gives the text after the last dot of the final path segment, e.g. "photos/42.png" gives
        // "png"; a name without a dot gives an empty string, not null.
        return FilenameUtils.getExtension(photoFilePath);
    }

    @Named("fromFileToBytes")
    static byte[] fromFileToBytes(String photoFilePath) {
        if (photoFilePath == null) {
            return null;
        }

        // A missing or unreadable file yields null here, and decompressBytes passes that through
        // as null, so the DTO's photo stays null and the mapping does not fail.
        byte[] photo = getBytesFromFile(photoFilePath);

        return decompressBytes(photo);
    }

    static byte[] getBytesFromFile(String filePath) {
        File file = new File(filePath);
        try {
            return FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            // The exception is only printed to stderr and not rethrown, so callers learn of the
            // failure solely from the null result.
            System.err.println("Ошибка при чтении файла с фото. Файл: " + filePath);
        }
        return null;
    }

    static byte[] decompressBytes(byte[] data) {

        // Empty input returns null, matching the missing-file case, instead of the empty array the
        // inflate loop would produce.
        if (data == null || data.length == 0) {
            return null;
        }
        // распаковка zlib-сжатых байтов
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // The compressed size is only an initial capacity; the stream grows as inflated output
        // exceeds it.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];

        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Zero output with needsInput means the data ended before the zlib end marker, and
                // needsDictionary means a preset dictionary is required that is never supplied; in
                // either case further inflate calls keep returning 0, so without this break the
                // loop would never end.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
        } catch (IOException | DataFormatException ignored) {
        } finally {
            // Frees the Inflater's native memory on every path, including after an exception.
            inflater.end();
        }

        // After a DataFormatException the bytes inflated before the error are returned, possibly
        // an empty array, rather than null.
        return outputStream.toByteArray();
    }

    /**
     * Используется
     * для страницы редактирования юзера
     *
     * @param user исходная сущность. Фото читается с диска по имени файла из сущности,
     *             его байты распаковываются.
     * @return обнимапленный объект
     */
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            // With ignoreByDefault only the listed targets are set, and every other UserDTO
            // property, including department and workplace, keeps its default.
            @Mapping(target = "id"),
            @Mapping(target = "login"),
            @Mapping(target = "lastName"),
            @Mapping(target = "firstName"),
            @Mapping(target = "middleName"),
            @Mapping(target = "language"),
            @Mapping(target = "authorizationRole"),
            @Mapping(target = "photo", source = "photoFileName", qualifiedByName =
                    "fromFileToBytes"),
            @Mapping(target = "photoFileType", source = "photoFileName",
                    qualifiedByName = "fromPathToExtension"),
            @Mapping(target = "roles", qualifiedByName = "toDTOSLightweight")
    })
    @Named("toDTOForEdit")
    UserDTO toDTOForEdit(@NonNull User user);

    /**
     * Используется
     * для управления оператором
     *
     * @param user исходная сущность. Из подразделения берется облегченная версия вместе с
     *             handbooksKit. Фото читается с диска по имени файла из сущности,
     *             его байты распаковываются.
     * @return обнимапленный объект
     */
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            // Same fields as toDTOForEdit plus department and workplace; the workplace qualifier
            // is matched together with the Workplace-to-WorkplaceDTO types, so WorkplaceMapper's
            // method is used and not this interface's User method of the same name.
            @Mapping(target = "id"),
            @Mapping(target = "login"),
            @Mapping(target = "lastName"),
            @Mapping(target = "firstName"),
            @Mapping(target = "middleName"),
            @Mapping(target = "language"),
            @Mapping(target = "authorizationRole"),
            @Mapping(target = "photo", source = "photoFileName", qualifiedByName =
                    "fromFileToBytes"),
            @Mapping(target = "photoFileType", source = "photoFileName", qualifiedByName =
                    "fromPathToExtension"),
            @Mapping(target = "roles", qualifiedByName = "toDTOSLightweight"),
            @Mapping(target = "department", qualifiedByName = "toDTOLightweightPlusHandbooksKit"),
            @Mapping(target = "workplace", qualifiedByName = "toDTOLightweight")
    })
    @Named("toDTOForOperatorControl")
    UserDTO toDTOForOperatorControl(@NonNull User user);

    /**
     * Используется
     * для main menu панели
     *
     * @param user исходная сущность. Фото читается с диска по имени файла из сущности,
     *             его байты распаковываются.
     * @return обнимапленный объект
     */
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            // Unlike the edit projection, language and authorizationRole are left out, and roles
            // has no qualifier, so MapStruct chooses a mapping for the role type on its own.
            @Mapping(target = "id"),
            @Mapping(target = "login"),
            @Mapping(target = "lastName"),
            @Mapping(target = "firstName"),
            @Mapping(target = "middleName"),
            @Mapping(target = "photo", source = "photoFileName", qualifiedByName =
                    "fromFileToBytes"),
            @Mapping(target = "photoFileType",
                    source = "photoFileName",
                    qualifiedByName = "fromPathToExtension"),
            @Mapping(target = "roles")
    })
    @Named("toDTOForMainMenu")
    UserDTO toDTOForMainMenu(@NonNull User user);

    /**
     * Используется
     * для списка пользователей
     *
     * @param user исходная сущность, из нее берутся только id, логин, ФИО и роли
     * @return обнимапленный объект
     */
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            // No photo target, so listing users reads no files.
            @Mapping(target = "id"),
            @Mapping(target = "login"),
            @Mapping(target = "lastName"),
            @Mapping(target = "firstName"),
            @Mapping(target = "middleName"),
            @Mapping(target = "roles")
    })
    @Named("toDTOForUserList")
    UserDTO toDTOForUserList(@NonNull User user);

    /**
     * Используется
     * в очереди операторской
     *
     * @param user исходная сущность
     * @return обнимапленный объект
     */
    @Mappings({
            // Without ignoreByDefault every same-named property not ignored here is copied
            // implicitly, so a new UserDTO field will appear in this projection unless it is added
            // to this list.
            @Mapping(target = "photoFileType", ignore = true),
            @Mapping(target = "photo", ignore = true),
            @Mapping(target = "department", qualifiedByName = "toDTOLightweightPlusLanguage"),
            @Mapping(target = "workplace", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "authorizationRole", ignore = true),
            @Mapping(target = "language", ignore = true),
            @Mapping(target = "roles", ignore = true)
    })
    @Named("toDTOForOperatorConsoleQueue")
    UserDTO toDTOForVocQueue(@NonNull User user);

    /**
     * Используется
     * если нужно передать на фронт лайтовую версию юзера
     *
     * @param user исходная сущность; фото, подразделение, рабочее место, роли, язык
     *             и статусы не маппятся
     * @return обнимапленный объект
     */
    @Mappings({
            // Implicit mapping as in toDTOForVocQueue, but with every nested and status field
            // ignored, only the remaining same-named properties are copied.
            @Mapping(target = "photoFileType", ignore = true),
            @Mapping(target = "photo", ignore = true),
            @Mapping(target = "department", ignore = true),
            @Mapping(target = "workplace", ignore = true),
            @Mapping(target = "authorizationRole", ignore = true),
            @Mapping(target = "language", ignore = true),
            @Mapping(target = "roles", ignore = true),
            @Mapping(target = "operatorStatus", ignore = true),
            @Mapping(target = "adminStatus", ignore = true)
    })
    @Named("toDTOLightweight")
    UserDTO toDTOLightweight(@NonNull User user);

    // One context serves all nested mappings of a call, so an object reached twice maps to one DTO
    // instance and cyclic references do not recurse without end.
    @Named("toDTONoPhoto")
    @Mappings({
            @Mapping(target = "photoFileType", ignore = true),
            @Mapping(target = "photo", ignore = true)
    })
    UserDTO toDTONoPhoto(@NonNull User user, @NonNull @Context CycleAvoidingMappingContext context);

    @Named("toDTONoPhoto")
    default UserDTO toDTONoPhoto(@NonNull User user) {
        // A new context for each call keeps cached instances from one top-level mapping out of the
        // next.
        return toDTONoPhoto(user, new CycleAvoidingMappingContext());
    }

    /**
     * НЕ УДАЛЯТЬ !!!
     *
     * @param user из исходной сущности берутся только id и рабочее место
     * @return обнимапленный объект
     */
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            // Only id and the lightweight workplace are set, and that lightweight workplace leaves
            // its department and devices unset.
            @Mapping(target = "workplace", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "id")
    })
    @Named("toDTOOnlyWorkplace")
    UserDTO toDTOOnlyWorkplace(@NonNull User user);

    @IterableMapping(qualifiedByName = "toDTOForUserList")
    List<UserDTO> toDTOSForUserList(@NonNull List<User> users);

    @IterableMapping(qualifiedByName = "toDTOOnlyWorkplace")
    List<UserDTO> toDTOSOnlyWorkplace(@NonNull List<User> users);

    // Each element is mapped with the toDTONoPhoto qualifier, so no photo files are read for the
    // list.
    @IterableMapping(qualifiedByName = "toDTONoPhoto")
    List<UserDTO> toDTONoPhotoList(@NonNull List<User> users);

    // photoFileName is not taken from the DTO, so the entity built here has no photo file name
    // set.
    @Mapping(target = "photoFileName", ignore = true)
    User toEntityNoPhoto(@NonNull UserDTO userDTO, @NonNull @Context CycleAvoidingMappingContext context);

    @Named("toEntityNoPhoto")
    default User toEntityNoPhoto(@NonNull UserDTO userDTO) {
        return toEntityNoPhoto(userDTO, new CycleAvoidingMappingContext());
    }
}
