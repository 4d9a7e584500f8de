/*
 * Manages operation records and their icon files, which are kept on disk under a configured
 * directory. checkDeleteIcon is the edit entry point: it refuses edits while the operation is in
 * use, then either keeps the stored icon or goes through uploadIcon. Both paths reach
 * findDependenciesAndSaveOperation, which validates the operation and hands it to
 * saveOperationAndIcon. Icons are deflate-compressed and written as files named from the entity
 * class name plus a number, and each operation row stores the full path. Several operations may
 * point at one path, so a file is deleted only when no other operation references it.
 */
package q5.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.Deflater;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import q5.constant.Constants;
import q5.domain.Client;
import q5.domain.Grouping;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.Registration;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.exception.NotUniqueValueException;
import q5.mapper.OperationMapper;
import q5.repository.ClientRepository;
import q5.repository.ConfigurationPackageRepository;
import q5.repository.GroupingRepository;
import q5.repository.OperationNodeRepository;
import q5.repository.OperationRepository;
import q5.repository.RegistrationRepository;
import q5.service.custom.ValidationService;

@Service
@RequiredArgsConstructor
@Slf4j
public class OperationService extends
    GenericService<Operation, OperationDTO, OperationMapper, OperationRepository> {

  private final DispatchingSchemeService dispatchingSchemeService;

  private final HandbooksKitService handbooksKitService;

  private final NormativeTimeService normativeTimeService;

  private final OperationNodeService operationNodeService;

  private final ValidationService validationService;

  private final ConfigurationPackageRepository configurationPackageRepository;

  private final ClientRepository clientRepository;

  private final GroupingRepository groupingRepository;

  private final OperationNodeRepository operationNodeRepository;

  private final RegistrationRepository registrationRepository;

  /**
   * Resolves to a directory path with a trailing slash. It is used both as the upload directory
   * and as the prefix of every stored icon file name, so stored names are full paths.
   */
  @Value("${photo.path}/${photo.dir}/")
  private String iconPath;

  /**
   * Validates and saves an edited operation: deleteIcon true clears the icon, while a non-null
   * multipartFile supplies a new one. Any blocking usage throws CannotBeDeletedException before
   * anything is saved.
   */
  public void checkDeleteIcon(@NonNull OperationDTO operationDTO, MultipartFile multipartFile,
      Boolean deleteIcon) throws IOException{
    // Looks at every node of the operation's handbooks kit; the edit is refused if a node that is
    // currently served points at this operation. isServed takes the entity, so each node is
    // reloaded by id.
    List<OperationNodeDTO> operationNodeDTOS = operationNodeService
        .findByOperationTreeHandbooksKitId(operationDTO.getHandbooksKit().getId());
    for (OperationNodeDTO operationNodeDTO : operationNodeDTOS) {
      if (operationNodeService.isServed(
          operationNodeRepository.findById(operationNodeDTO.getId()).get())) {
        if (operationNodeDTO.getOperation().getId().equals(operationDTO.getId())) {
          throw new CannotBeDeletedException(
              "Редактирование услуги, назначенной на отделение при наличие клиентов в очереди/в обслуживании запрещено.");

        }

      }
    }
    // Only pre-registrations whose service end lies in the future block the edit; past ones are
    // ignored.
    List<Registration> registrations = registrationRepository.findByOperationNodeOperationId(operationDTO.getId());
      if (!registrations.isEmpty()) {
      for (Registration registration : registrations) {
        if(registration.getEndServiceDateTime().isAfter(LocalDateTime.now())){
          throw new CannotBeDeletedException(
            "Редактирование услуги, используемой в Предварительной записи запрещено.");
        }
        }
    }
    List<Client> clients = clientRepository.findByOperationStatusNotServed(operationDTO.getId());
    if (clients.isEmpty()) {
      // Checks clients linked through a multi-operation number. For example, if client A of this
      // operation has number 12 and another client with number 12 is still waiting, that waiting
      // client fills the list and the loop stops.
      List<Client> multiClients = clientRepository.findByOperationIdAndMultioperationNumberIsNotNull(operationDTO.getId());
      for (Client client : multiClients) {
        clients = clientRepository.findByMultioperationNumber(client.getMultioperationNumber()).stream().filter(
            foundClient -> !foundClient.getStatus().getId().equals(Constants.CLIENT_STATUS_9_SERVED_ID)).collect(Collectors.toList());
        if (!clients.isEmpty()) {
          break;
        }
      }          
    }
    
    if (!clients.isEmpty()) {
      throw new CannotBeDeletedException(
          "Редактирование услуги \"" + operationDTO.getNameRu() + "\" запрещено, так как в очереди зарегистрированы клиенты, обслуживание которых еще не завершено.");
    }
    // With no deletion and no new file, the stored icon bytes and type are copied in so the save
    // keeps them, and no file on disk is touched.
    if (!deleteIcon && (multipartFile == null)) {
      OperationDTO fondedOperationDTO = findByIdWithoutHandbooksKit(operationDTO.getId());
      operationDTO.setIcon(fondedOperationDTO.getIcon());
      operationDTO.setIconFileType(fondedOperationDTO.getIconFileType());
      findDependenciesAndSaveOperation(operationDTO);
      return;
    }
    // When deleting, the old file is removed only after the save succeeds; uploadIcon saves the
    // operation even if multipartFile is null.
    String oldIconFileName = null;
    if (deleteIcon) {
      operationDTO.setIconFileType(null);
      operationDTO.setIcon(null);
      // The old path is read before saving because the save can replace it.
      oldIconFileName = repository.findById(operationDTO.getId()).get().getIconFileName();
    }
    uploadIcon(operationDTO, multipartFile);
    // The old file goes only if the stored path actually changed and no other operation still uses
    // it.
    if (oldIconFileName != null
        && !oldIconFileName.equals(repository.findById(operationDTO.getId()).get().getIconFileName())
        && !checkImageExist(oldIconFileName, operationDTO.getId())) {
      FileUtils.deleteQuietly(new File(oldIconFileName));
    }
  }

  /**
   * Returns true when some operation other than operationId refers to fileName.
   */
  private boolean checkImageExist(@NonNull String fileName, @NonNull Long operationId) {
    List<Operation> operations = repository.findByIconFileName(fileName);
    operations.removeIf(o -> o.getId().equals(operationId));
    return !operations.isEmpty();
  }

  //сжатие массива байт и возврат в виде массива байт
  private byte[] compressBytes(@NonNull byte[] data) {

    // finish() marks the input as complete, so the loop drains the compressed output in 1024-byte
    // chunks until finished() is true. end() then releases the deflater's native memory. Written
    // files hold zlib data and must be inflated to be read.
    Deflater deflater = new Deflater();
    deflater.setInput(data);
    deflater.finish();

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
    byte[] buffer = new byte[1024];
    while (!deflater.finished()) {
      int count = deflater.deflate(buffer);
      outputStream.write(buffer, 0, count);
    }
    deflater.end();

    try {
      outputStream.close();
    } catch (IOException e) {
    }
    log.debug("Compressed Image Byte Size - " + outputStream.toByteArray().length);

    return outputStream.toByteArray();
  }

  //удаление по id со всеми зависимостями
  public void deleteByIdWithDependence(@NonNull Long id) {
    // Groupings go first because they reference the operation. The icon is removed before the row
    // because deleteIcon reads the row to find the path.
    List<Grouping> groupings = groupingRepository.findByOperationId(id);
    groupingRepository.deleteAll(groupings);
    deleteIcon(id);
    repository.deleteById(id);
  }

  /**
   * Removes the operation's icon file unless another operation shares that path; the row itself is
   * left unchanged. A missing id makes get() throw NoSuchElementException.
   */
  public void deleteIcon(@NonNull Long id) {
    Operation operation = repository.findById(id).get();
    String iconFileName = operation.getIconFileName();
    if (iconFileName != null) {
      List<Operation> operations = repository.findByIconFileName(iconFileName);
      operations.removeIf(o -> o.getId().equals(id));
      if (!operations.isEmpty()) {
        return;
      }
      File photoFileToDelete = new File(iconFileName);
      if (photoFileToDelete.exists()) {
        FileUtils.deleteQuietly(photoFileToDelete);
      }

    }
  }

  /**
   * Lists the kit's operations that are not yet in the given tree, using the lighter mapping.
   */
  public List<OperationDTO> findAllOperationsForDropDown(@NonNull Long handbooksKitId,
      @NonNull Long operationTreeId) {
    List<Operation> operations = repository
        .findAllOperationsNotCreatedInOperationTree(handbooksKitId, operationTreeId);
    return mapper.toDTOSForFindByHandbooksKitId(operations);
  }

  public List<OperationDTO> findByHandbooksKitId(@NonNull Long handbooksId) {
    return mapper.toDTOS(repository.findByHandbooksKitId(handbooksId));
  }

  public OperationDTO findByIdWithoutHandbooksKit(@NonNull Long id) {
    return mapper.toDTOWithoutHandbooksKit(repository.findById(id).get());
  }

  /**
   * The kit is reloaded from storage and empty name fields are set to null. Uniqueness is checked
   * with DTO equality against the kit's other operations; when editing, the stored copy is removed
   * first so the operation does not collide with itself. A new operation is refused when any
   * configuration package uses the kit.
   */
  public OperationDTO findDependenciesAndSaveOperation(@NonNull OperationDTO operationDTO) {
    if (operationDTO.getHandbooksKit() != null) {
      operationDTO.setHandbooksKit(handbooksKitService.findById(operationDTO.getHandbooksKit().getId()));
    }
    operationDTO = validationService.setNullForEmptyNameFields(operationDTO);
    List<OperationDTO> operationDTOS = findByHandbooksKitId(operationDTO.getHandbooksKit().getId());
    if (!operationDTO.isNew()) {
      operationDTOS.remove(findById(operationDTO.getId()));
    } else if ((operationDTO.getHandbooksKit() != null) && !(configurationPackageRepository
        .findByHandbooksKitId(operationDTO.getHandbooksKit().getId()).isEmpty())) {
      throw new CannotBeEditedException("Добавление запрещено. Данная операция нарушит комплектность используемой схемы обслуживания.");
    }
    if (operationDTOS.contains(operationDTO)) {
      throw new NotUniqueValueException();
    }
    // For a new operation, each normative time is linked to this DTO and its dispatching scheme is
    // reloaded. For an existing one, the stored record is reloaded and only the time value is
    // taken from the input, so its other fields are ignored.
    if (!operationDTO.getNormativeTimes().isEmpty()) {
          List<NormativeTimeDTO> normativeTimeDTOS = new ArrayList<>();
          Long value = 0L;
          for (NormativeTimeDTO normativeTimeDTO : operationDTO.getNormativeTimes()) {
            if (operationDTO.isNew()) {
              normativeTimeDTO.setOperation(operationDTO);
              normativeTimeDTO
                  .setDispatchingScheme(dispatchingSchemeService
                      .findById(normativeTimeDTO.getDispatchingScheme().getId()));
            } else {
              value = normativeTimeDTO.getNormativeTime();
              normativeTimeDTO = normativeTimeService.findById(normativeTimeDTO.getId());
              normativeTimeDTO.setNormativeTime(value);
            }
            normativeTimeDTOS.add(normativeTimeDTO);
          }
          operationDTO.setNormativeTimes(normativeTimeDTOS);
    }
    return saveOperationAndIcon(operationDTO);
  }

  public List<OperationDTO> findByHandbooksKitIdLightweight(@NonNull Long handbooksId) {
    return mapper.toDTOSForFindByHandbooksKitId(repository.findByHandbooksKitId(handbooksId));
  }

  /**
   * Compresses the bytes and then writes them; writeByteArrayToFile creates missing parent
   * directories.
   */
  private boolean fromByteToFile(@NonNull byte[] iconBytes, @NonNull String iconFileName)
      throws IOException {
    if (iconBytes == null) {
      return false;
    }
    iconBytes = compressBytes(iconBytes);
    FileUtils.writeByteArrayToFile(new File(iconFileName), iconBytes);
    return true;
  }

  /**
   * The entity is saved without the icon first, so a new operation has an id. When icon bytes are
   * present, the file number is one above the highest number among stored names starting with the
   * prefix, or 1 if there are none. For example, stored numbers 2 and 5 give 6.
   */
  public OperationDTO saveOperationAndIcon(@NonNull OperationDTO operationDTO) {
    Operation operation = mapper.toEntitiesNoIcon(operationDTO);
    repository.save(operation);
    if (operationDTO.getIcon() != null) {
      byte[] icon = operationDTO.getIcon();
      String iconFileFullName = iconPath;
      File uploadDir = new File(iconFileFullName);
      if (!uploadDir.exists()) {
        uploadDir.mkdir();
      }
      String iconName = operation.getClass().getSimpleName() + "_";
      List<String> fileNames = repository.findByIconFileNameStartingWith(iconPath + iconName)
          .stream().map(iconOperation -> iconOperation.getIconFileName())
          .collect(Collectors.toList());
      Integer maxValue = 1;
      if (!fileNames.isEmpty()) {
        // Each number is the text between the first underscore and the first dot of the stored
        // name.
        maxValue = fileNames.stream().map(fileName -> fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf(".")))
            .map(Integer::valueOf).reduce(Integer::max).get() + 1;
      }
      // An existing operation whose current file is not shared reuses that file's number. For
      // example, a file numbered 4 gives 4, so the new icon takes over its own slot.
      if(!operationDTO.isNew()) {
        Operation savedOperation = repository.findById(operation.getId()).get();
        if (savedOperation.getIconFileName() != null && !checkImageExist(savedOperation.getIconFileName(), savedOperation.getId())) {
            String oldIconFileName = savedOperation.getIconFileName();
            maxValue = Integer.valueOf(oldIconFileName.substring(oldIconFileName.indexOf("_") + 1, oldIconFileName.indexOf(".")));
        }

      }
      iconName += maxValue;
      // Searches the directory recursively for files whose names match the base name followed by
      // anything. This catches an earlier file in another format, which is removed unless another
      // operation references its path.
      Collection<File> oldFiles = FileUtils.listFiles(new File(iconPath), new RegexFileFilter(iconName + ".*"), TrueFileFilter.TRUE);
      for (File oldFile : oldFiles) {
          if (!checkImageExist(oldFile.getPath(), operation.getId())) {
              FileUtils.deleteQuietly(oldFile);
          }
      }
      iconName = iconPath + iconName + "." + operationDTO.getIconFileType();
      try {
        // An extension containing a path part raises IOException, which the catch below only logs.
        // The operation then keeps no new icon path, but the save above still stands.
        if (!isPlainExtension(operationDTO.getIconFileType())) {
          throw new IOException(iconName);
        }
        // After a successful write, the reloaded entity receives the new path; that entity is what
        // gets mapped and returned.
        if (fromByteToFile(icon, iconName)) {
          operation = repository.findById(operation.getId()).get();
          operation.setIconFileName(iconName);
        }
      } catch (IOException e) {
        log.error(String.format("Не удалось сохранить файл %s на диск", iconName));
      }
    }
    // The caller's DTO loses its bytes, and the result is mapped without an icon.
    operationDTO.setIcon(null);
    return mapper.toDTONoIcon(operation);
  }

  private boolean isPlainExtension(String extension) {
    // Null counts as plain. getName strips everything up to the last separator, so "png" passes
    // and "../x" does not.
    return extension == null || extension.equals(FilenameUtils.getName(extension));
  }

  /**
   * Returns true only when the operation belongs to the given kit.
   */
  public Boolean isAvailableForHandbooksKit(@NonNull Long operationId,
      @NonNull Long handbooksKitId) {
    Operation operation = repository.findById(operationId).get();
    return operation.getHandbooksKit().getId().equals(handbooksKitId);
  }

  public Boolean isVisibleInPreRegistration(@NonNull Long id) {
    return repository.findById(id).get().getVisibleInPreRegistration();
  }

  public OperationDTO uploadIcon(@NonNull OperationDTO operationDTO, MultipartFile multipartFile)
      throws IOException {
    // Only a file with a non-empty original name replaces the bytes and type, and the extension is
    // taken from that name. The save runs in every case, so a null file saves whatever icon fields
    // the DTO already holds; these are null on the delete path of checkDeleteIcon.
    if (multipartFile != null && !multipartFile.getOriginalFilename().isEmpty()) {
      operationDTO.setIcon(multipartFile.getBytes());
      String extension = FilenameUtils.getExtension(multipartFile.getOriginalFilename());
      operationDTO.setIconFileType(extension);
    }
    return findDependenciesAndSaveOperation(operationDTO);
  }

}
