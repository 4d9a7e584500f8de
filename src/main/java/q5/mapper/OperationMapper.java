/*
 * Declares MapStruct mappings between Operation and OperationDTO. Named variants leave out the
 * icon, the handbooks kit or the normative times, and static helpers turn a stored icon file path
 * into a file extension and decompressed bytes. Normative times are mapped through
 * NormativeTimeMapper. The cycle-aware variants take a CycleAvoidingMappingContext, and the
 * default overloads create a new one for each call.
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
import org.mapstruct.Context;
import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.Operation;
import q5.dto.OperationDTO;

@Mapper(uses = NormativeTimeMapper.class)
public interface OperationMapper extends GenericMapper<Operation, OperationDTO> {

    @Named("fromPathToExtension")
    static String fromPathToExtension(String iconFilePath) {
        if (iconFilePath == null) {
            return null;
        }
        // Example: "icons/a.png" gives "png", and a path with no extension gives an empty string.
        return FilenameUtils.getExtension(iconFilePath);
    }

    @Named("fromFileToBytes")
    static byte[] fromFileToBytes(String iconFilePath) {
        if (iconFilePath == null) {
            return null;
        }
        // An unreadable file yields null instead of an exception, so the icon stays null.
        byte[] icon = getBytesFromFile(iconFilePath);
        if (icon == null) {
            return null;
        }
        return decompressBytes(icon);
    }

    static byte[] getBytesFromFile(String filePath) {
        File file = new File(filePath);
        byte[] data = null;
        try {
            data = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            System.err.println("Ошибка при чтении файла с фото. Файл: " + filePath);
        }
        return data;
    }

    static byte[] decompressBytes(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // The input length is only the starting capacity; the stream grows as inflated output is
        // written.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Stops when nothing is produced and the inflater wants more input or a preset
                // dictionary. This keeps truncated or dictionary-based input from looping forever,
                // and the bytes inflated up to that point are returned.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
        } catch (IOException | DataFormatException e) {
        } finally {
            // Releases the inflater's native memory on every path, including when an exception
            // leaves only partial output.
            inflater.end();
        }
        return outputStream.toByteArray();
    }

    @Named("toDTOForTicketKiosk")
    @Mappings({
            @Mapping(target = "iconFileType", ignore = true),
            @Mapping(target = "icon", ignore = true),
            @Mapping(target = "normativeTimes", ignore = true),
            @Mapping(target = "handbooksKit", qualifiedByName = "toDTOLightweight")
    })
    OperationDTO toDTOForRegistrar(@NonNull Operation operation);

    @Named("toDTOLightweight")
    @Mappings({
            @Mapping(target = "iconFileType", ignore = true),
            @Mapping(target = "icon", ignore = true),
            @Mapping(target = "handbooksKit", ignore = true),
            @Mapping(target = "normativeTimes", ignore = true)
    })
    OperationDTO toDTOLightweight(@NonNull Operation operation);

    @Named("toDTONoIcon")
    @Mappings({
            @Mapping(target = "iconFileType", ignore = true),
            @Mapping(target = "icon", ignore = true)
    })
    OperationDTO toDTONoIcon(@NonNull Operation operation, @Context @NonNull CycleAvoidingMappingContext context);

    @Named("toDTONoIconDefault")
    default OperationDTO toDTONoIcon(@NonNull Operation operation) {
        // Each call gets a new context, so cycles are tracked only within that single conversion.
        return toDTONoIcon(operation, new CycleAvoidingMappingContext());
    }

    @IterableMapping(qualifiedByName = "toDTOLightweight")
    List<OperationDTO> toDTOSForFindByHandbooksKitId(@NonNull List<Operation> operations);

    @Named("toDTOWithoutHandbooksKit")
    @Mappings({
            // Both icon fields are derived from iconFileName: one through the extension helper and
            // one through the read-and-inflate helper.
            @Mapping(target = "iconFileType", source = "iconFileName", qualifiedByName = "fromPathToExtension"),
            @Mapping(target = "icon", source = "iconFileName", qualifiedByName = "fromFileToBytes"),
            @Mapping(target = "handbooksKit", ignore = true),
            @Mapping(target = "normativeTimes", qualifiedByName = "toDTOSWithoutOperation"),
    })
    OperationDTO toDTOWithoutHandbooksKit(@NonNull Operation operation);

    @Named("toEntityNoIcon")
    default Operation toEntitiesNoIcon(@NonNull OperationDTO operationDTO) {
        // A new context is created for each call. The qualifier name "toEntityNoIcon" differs from
        // this method's own name.
        return toEntityNoIcon(operationDTO, new CycleAvoidingMappingContext());
    }

    /**
     * iconFileName is ignored, so the resulting entity never gets an icon path from the DTO.
     */
    @Mapping(target = "iconFileName", ignore = true)
    Operation toEntityNoIcon(@NonNull OperationDTO operationDTO, @Context @NonNull CycleAvoidingMappingContext context);
}
