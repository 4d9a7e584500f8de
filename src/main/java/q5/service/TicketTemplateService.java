/*
 * Fills ticket print templates with live queue data, and saves and deletes those templates. Each
 * public fill method loads one stored template by id and maps it to a lightweight DTO. For each of
 * its three language patterns (Russian, English and a custom language), it gathers that language's
 * texts and passes them, with shared values such as department address and registration time, to
 * the private placeholder-replacing method. The single-client fill takes every value from one
 * client. The list fill takes department, time and ticket number from the first client and joins
 * every client's operation name. Saving checks name uniqueness within a kit and required fields
 * before delegating to the inherited save, and deletion is refused for templates still referenced
 * by a group qualification.
 */
package q5.service;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

import q5.domain.TicketTemplate;
import q5.dto.ClientDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplateInfoDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.EmptyValueException;
import q5.exception.NotUniqueValueException;
import q5.mapper.TicketTemplateMapper;
import q5.repository.GroupQualificationRepository;
import q5.repository.TicketTemplateRepository;
import q5.service.custom.TimeService;

/**
 * Spring service over the TicketTemplate entity; the repository and mapper fields used below, and
 * deleteById and save, are inherited from GenericService.
 */
@Service
public class TicketTemplateService extends GenericService<TicketTemplate, TicketTemplateDTO, TicketTemplateMapper, TicketTemplateRepository> {
	/**
	 * Used only to reload the template's kit before saving, so the saved DTO carries the kit as
	 * this service returns it rather than the object the caller sent.
	 */
	private final TicketTemplatesKitService ticketTemplatesKitService;
	/**
	 * Supplies the registration time for a client; a null result turns every time placeholder into
	 * an empty string.
	 */
	private final TimeService timeService;
	/**
	 * Queried before deletion to learn whether any group qualification points at a template.
	 */
	private final GroupQualificationRepository groupQualificationRepository;

	/**
	 * Deletes the ids in list order, each through the same check as a single delete; the first
	 * template still in use throws, and the ids after it are not processed.
	 */
	public void deleteAll(List<Long> ticketTemplateIds) {
		ticketTemplateIds.forEach(id -> deleteByIdWithValidation(id));
	}

	public void deleteByIdWithValidation(@NonNull Long id) {
		if (groupQualificationRepository.existsByTicketTemplateId(id)) {
			throw new CannotBeDeletedException("Нельзя удалить шаблон чека, так как он используется в \"Определении группы\".");
		}

		deleteById(id);
	}

	/**
	 * Builds the printable text for one client: the returned DTO has its Russian, English and
	 * custom-language patterns replaced by the filled text. Values not tied to a language
	 * (address, head, phone, the three time strings) are computed once and reused, while the
	 * template text, operation name, department name and promo text are swapped before each
	 * language's call. A ticketId with no stored template makes Optional.get throw
	 * NoSuchElementException.
	 */
	public TicketTemplateDTO fillLocalizedTicketTemplate(@NonNull ClientDTO clientDTO, @NonNull Long ticketId, @NonNull TicketTemplateInfoDTO ticketTemplateInfoDTO, @NonNull GroupQualificationDTO groupQualificationDTO) {
		TicketTemplate ticketTemplate = repository.findById(ticketId).get();
		TicketTemplateDTO ticketTemplateDTO = mapper.toDTOLightweight(ticketTemplate);

		// Time, date
		LocalDateTime regDate = timeService.getLocalDateTime(clientDTO);
		// H prints the hour without padding while HH in the full format pads to two digits, so for
		// hours 0 to 9 the short time and the combined string differ in width.
		DateTimeFormatter regTimeFmt = DateTimeFormatter.ofPattern("H:mm:ss");
		DateTimeFormatter regDateFmt = DateTimeFormatter.ofPattern("dd.MM.yyy");
		DateTimeFormatter regDateFullFmt = DateTimeFormatter.ofPattern("HH:mm:ss dd.MM.yyyy");

		// Each of the three strings falls back to empty when no time is available, so the
		// placeholders are removed rather than left in the printed text.
		String regTimeStr = regDate == null ? "" : regDate.format(regTimeFmt);
		String regDateStr = regDate == null ? "" : regDate.format(regDateFmt);
		String regDateTimeStr = regDate == null ? "" : regDate.format(regDateFullFmt);

		// Department info
		String departmentAddress = Optional.ofNullable(clientDTO.getDepartment().getAddress()).orElse("");
		String departmentHead = Optional.ofNullable(clientDTO.getDepartment().getHead()).orElse("");
		String departmentPhone = Optional.ofNullable(clientDTO.getDepartment().getPhone()).orElse("");

		// These values stay empty here, so %DevicesList%, %OfficeSite% and %EQID% are removed from
		// the output.
		String hostName = "";
		String deviceList = "";
		String departmentSite = "";
		String EQID = "";

		String aTemplate;
		String operationDisplayName;
		String departmentName;
		String promoText;

		// Ru
		aTemplate = ticketTemplateDTO.getPatternRu() != null ? ticketTemplateDTO.getPatternRu() : "";
		// A missing display name becomes an empty string, but the operation node and its operation
		// must be present or the chain throws NullPointerException.
		operationDisplayName = Optional.ofNullable(clientDTO.getOperationNode().getOperation().getDisplayNameRu()).orElse("");
		departmentName = Optional.ofNullable(clientDTO.getDepartment().getNameRu()).orElse("");
		promoText = Optional.ofNullable(groupQualificationDTO.getPromoTextRu()).orElse("");

		aTemplate = fillLocalizedTicketTemplate(clientDTO, ticketTemplateInfoDTO, aTemplate, departmentName,
				departmentAddress, departmentHead, departmentPhone, operationDisplayName, regTimeStr, regDateStr, regDateTimeStr, hostName, deviceList, departmentSite, EQID, promoText);
		// The filled text overwrites the pattern on the DTO, so callers read the result from the
		// same getter that held the raw pattern.
		ticketTemplateDTO.setPatternRu(aTemplate);

		// En
		aTemplate = ticketTemplateDTO.getPatternEn() != null ? ticketTemplateDTO.getPatternEn() : "";
		operationDisplayName = Optional.ofNullable(clientDTO.getOperationNode().getOperation().getDisplayNameEn()).orElse("");
		departmentName = Optional.ofNullable(clientDTO.getDepartment().getNameEn()).orElse("");
		promoText = Optional.ofNullable(groupQualificationDTO.getPromoTextEn()).orElse("");

		aTemplate = fillLocalizedTicketTemplate(clientDTO, ticketTemplateInfoDTO, aTemplate, departmentName,
				departmentAddress, departmentHead, departmentPhone, operationDisplayName, regTimeStr, regDateStr, regDateTimeStr, hostName, deviceList, departmentSite, EQID, promoText);
		ticketTemplateDTO.setPatternEn(aTemplate);

		// CL
		aTemplate = ticketTemplateDTO.getPatternCustomLanguage() != null ? ticketTemplateDTO.getPatternCustomLanguage() : "";
		// The custom language takes the operation's DisplayNameCustomLanguage1 field, while the
		// department and promo text use their CustomLanguage fields.
		operationDisplayName = Optional.ofNullable(clientDTO.getOperationNode().getOperation().getDisplayNameCustomLanguage1()).orElse("");
		departmentName = Optional.ofNullable(clientDTO.getDepartment().getNameCustomLanguage()).orElse("");
		promoText = Optional.ofNullable(groupQualificationDTO.getPromoTextCustomLanguage()).orElse("");

		aTemplate = fillLocalizedTicketTemplate(clientDTO, ticketTemplateInfoDTO, aTemplate, departmentName,
				departmentAddress, departmentHead, departmentPhone, operationDisplayName, regTimeStr, regDateStr, regDateTimeStr, hostName, deviceList, departmentSite, EQID, promoText);
		ticketTemplateDTO.setPatternCustomLanguage(aTemplate);

		return ticketTemplateDTO;
	}

	/**
	 * Builds one ticket for several clients registered together. Department, registration time and
	 * the ticket letter and number come from the first client only, while the %ServiceName% value
	 * lists every client's operation. An empty list makes get(0) throw IndexOutOfBoundsException,
	 * and as in the single-client form a missing template id throws NoSuchElementException.
	 */
	public TicketTemplateDTO fillLocalizedTicketTemplate(@NonNull List<ClientDTO> clientDTOS, @NonNull Long ticketId, @NonNull TicketTemplateInfoDTO ticketTemplateInfoDTO, @NonNull GroupQualificationDTO groupQualificationDTO) {
		TicketTemplate ticketTemplate = repository.findById(ticketId).get();
		TicketTemplateDTO ticketTemplateDTO = mapper.toDTOLightweight(ticketTemplate);

		DateTimeFormatter regTimeFmt = DateTimeFormatter.ofPattern("H:mm:ss");
		DateTimeFormatter regDateFmt = DateTimeFormatter.ofPattern("dd.MM.yyy");
		DateTimeFormatter regDateFullFmt = DateTimeFormatter.ofPattern("HH:mm:ss dd.MM.yyyy");

		// Department names for all three languages are read up front because each language call
		// below uses its own variable instead of reassigning a shared one.
		String departmentName = Optional.ofNullable(clientDTOS.get(0).getDepartment().getNameRu()).orElse("");
		String departmentNameEn = Optional.ofNullable(clientDTOS.get(0).getDepartment().getNameEn()).orElse("");
		String departmentNameCL = Optional.ofNullable(clientDTOS.get(0).getDepartment().getNameCustomLanguage()).orElse("");
		String departmentAddress = Optional.ofNullable(clientDTOS.get(0).getDepartment().getAddress()).orElse("");
		String departmentHead = Optional.ofNullable(clientDTOS.get(0).getDepartment().getHead()).orElse("");
		String departmentPhone = Optional.ofNullable(clientDTOS.get(0).getDepartment().getPhone()).orElse("");

		String hostName = "";
		String deviceList = "";
		String departmentSite = "";
		String EQID = "";

		// Time, date
		LocalDateTime regDate = timeService.getLocalDateTime(clientDTOS.get(0));
		String regTimeStr = regDate == null ? "" : regDate.format(regTimeFmt);
		String regDateStr = regDate == null ? "" : regDate.format(regDateFmt);
		String regDateTimeStr = regDate == null ? "" : regDate.format(regDateFullFmt);
		
		String aTemplateRu = ticketTemplateDTO.getPatternRu() != null ? ticketTemplateDTO.getPatternRu() : "";
		String aTemplateEn = ticketTemplateDTO.getPatternEn() != null ? ticketTemplateDTO.getPatternEn() : "";
		String aTemplateCL = ticketTemplateDTO.getPatternCustomLanguage() != null ? ticketTemplateDTO.getPatternCustomLanguage() : "";
		
		String promoText = Optional.ofNullable(groupQualificationDTO.getPromoTextRu()).orElse("");
		String promoTextEn = Optional.ofNullable(groupQualificationDTO.getPromoTextEn()).orElse("");
		String promoTextCL = Optional.ofNullable(groupQualificationDTO.getPromoTextCustomLanguage()).orElse("");

		// Keeps the order of clientDTOS, so names line up with the clients as passed; a null
		// display name becomes an empty entry rather than being dropped.
		List<String> operationDisplayNameRUs = clientDTOS.stream()
				.map(ClientDTO::getOperationNode)
				.collect(Collectors.toList()).stream()
				.map(OperationNodeDTO::getOperation)
				.collect(Collectors.toList()).stream()
				.map(op -> Optional.ofNullable(op.getDisplayNameRu()).orElse(""))
				.collect(Collectors.toList());

		List<String> operationDisplayNameENs = clientDTOS.stream()
				.map(ClientDTO::getOperationNode)
				.collect(Collectors.toList()).stream()
				.map(OperationNodeDTO::getOperation)
				.collect(Collectors.toList()).stream()
				.map(op -> Optional.ofNullable(op.getDisplayNameEn()).orElse(""))
				.collect(Collectors.toList());

		List<String> operationDisplayNameCLs = clientDTOS.stream()
				.map(ClientDTO::getOperationNode)
				.collect(Collectors.toList()).stream()
				.map(OperationNodeDTO::getOperation)
				.collect(Collectors.toList()).stream()
				.map(op -> Optional.ofNullable(op.getDisplayNameCustomLanguage1()).orElse(""))
				.collect(Collectors.toList());

		// Joined with a bare comma: operations named "Cash" and "Loans" give "Cash,Loans", and a
		// client whose name is empty adds an empty slot, as in "Cash,".
		String operationsDisplayNameRU = String.join(",", operationDisplayNameRUs);
		String operationsDisplayNameEN = String.join(",", operationDisplayNameENs);
		String operationsDisplayNameCL = String.join(",", operationDisplayNameCLs);

		// Ru
		aTemplateRu = fillLocalizedTicketTemplate(clientDTOS.get(0).getTicketLetter(), clientDTOS.get(0).getTicketNumber(), ticketTemplateInfoDTO, aTemplateRu, departmentName,
				departmentAddress, departmentHead, departmentPhone, operationsDisplayNameRU, regTimeStr, regDateStr, regDateTimeStr, hostName, deviceList, departmentSite, EQID, promoText);
		// Each language is filled from its own raw pattern, read before any call, so the order of
		// the three calls does not change the result.
		ticketTemplateDTO.setPatternRu(aTemplateRu);

		// En
		aTemplateEn = fillLocalizedTicketTemplate(clientDTOS.get(0).getTicketLetter(), clientDTOS.get(0).getTicketNumber(), ticketTemplateInfoDTO, aTemplateEn, departmentNameEn,
				departmentAddress, departmentHead, departmentPhone, operationsDisplayNameEN, regTimeStr, regDateStr, regDateTimeStr, hostName, deviceList, departmentSite, EQID, promoTextEn);
		ticketTemplateDTO.setPatternEn(aTemplateEn);

		// C Lang
		aTemplateCL = fillLocalizedTicketTemplate(clientDTOS.get(0).getTicketLetter(), clientDTOS.get(0).getTicketNumber(), ticketTemplateInfoDTO, aTemplateCL, departmentNameCL,
				departmentAddress, departmentHead, departmentPhone, operationsDisplayNameCL, regTimeStr, regDateStr, regDateTimeStr, hostName, deviceList, departmentSite, EQID, promoTextCL);
		ticketTemplateDTO.setPatternCustomLanguage(aTemplateCL);

		return ticketTemplateDTO;
	}

	/**
	 * Unpacks the client's ticket letter and number so the single-client path shares one
	 * placeholder-replacing method with the list path.
	 */
	@NotNull
	private String fillLocalizedTicketTemplate(@NonNull ClientDTO clientDTO, @NonNull TicketTemplateInfoDTO ticketTemplateInfoDTO, @NonNull String localizedTemplateText, @NonNull String departmentName, @NonNull String departmentAddress, @NonNull String departmentHead, @NonNull String departmentPhone, @NonNull String operationDisplayName,
											   @NonNull String regTimeStr, @NonNull String regDateStr, @NonNull String regDateTimeStr, @NonNull String hostName, @NonNull String deviceList, @NonNull String departmentSite, @NonNull String EQID, @NonNull String promoText) {
		return fillLocalizedTicketTemplate(clientDTO.getTicketLetter(), clientDTO.getTicketNumber(), ticketTemplateInfoDTO, localizedTemplateText, departmentName, departmentAddress, departmentHead, departmentPhone, operationDisplayName, regTimeStr, regDateStr, regDateTimeStr, hostName, deviceList, departmentSite, EQID, promoText);
	}

	/**
	 * Replaces each %Name% placeholder in one language's template text with its value, both taken
	 * as literal text.
	 */
	@NotNull
	private String fillLocalizedTicketTemplate(@NonNull String ticketLetter, @NonNull String ticketNumber, @NonNull TicketTemplateInfoDTO ticketTemplateInfoDTO, @NonNull String localizedTemplateText, @NonNull String departmentName, @NonNull String departmentAddress, @NonNull String departmentHead, @NonNull String departmentPhone, @NonNull String operationDisplayName,
											   @NonNull String regTimeStr, @NonNull String regDateStr, @NonNull String regDateTimeStr, @NonNull String hostName, @NonNull String deviceList, @NonNull String departmentSite, @NonNull String EQID, @NonNull String promoText) {
		// Номер клиента.
		localizedTemplateText = localizedTemplateText.replace("%ClientNumber%", generateClientNumber(ticketLetter, ticketNumber));
		// Название услуги:
		localizedTemplateText = localizedTemplateText.replace("%ServiceName%", operationDisplayName);
		// Количество людей в очереди:
		localizedTemplateText = localizedTemplateText.replace("%ClientsCount%", String.valueOf(ticketTemplateInfoDTO.getClientsCountNotStopped()));
		// Количество людей в очереди на эту услугу:
		localizedTemplateText = localizedTemplateText.replace("%ClientsCountByService%", String.valueOf(ticketTemplateInfoDTO.getClientsOfOperationCount()));
		// Количество людей в очереди на группу:
		localizedTemplateText = localizedTemplateText.replace("%ClientsGroupCount%", String.valueOf(ticketTemplateInfoDTO.getClientsOfGroupCount()));
		// Список устройств, обслуживающих услугу:
		localizedTemplateText = localizedTemplateText.replace("%DevicesList%", deviceList);
		// Расчетное время ожидания:
		localizedTemplateText = localizedTemplateText.replace("%AverageWaitingTime%", String.valueOf(ticketTemplateInfoDTO.getAverageWaitingTime()));

		// Название отдела:
		localizedTemplateText = localizedTemplateText.replace("%OfficeName%", departmentName);
		// Адрес отдела:
		localizedTemplateText = localizedTemplateText.replace("%OfficeAddress%", departmentAddress);
		// Телефон для справок в отделе:
		localizedTemplateText = localizedTemplateText.replace("%OfficeTelephone%", departmentPhone);
		// Руководитель отдела:
		localizedTemplateText = localizedTemplateText.replace("%OfficeManager%", departmentHead);
		// Интернет-ресурс отдела:
		localizedTemplateText = localizedTemplateText.replace("%OfficeSite%", departmentSite);

		// Время регистрации (текущее время на стойке):
		localizedTemplateText = localizedTemplateText.replace("%TimeReg%", regTimeStr);
		// Дата регистрации (текущее время на стойке):
		localizedTemplateText = localizedTemplateText.replace("%DateReg%", regDateStr);
		// Дата+Время регистрации (текущее время на стойке):
		localizedTemplateText = localizedTemplateText.replace("%DateTimeReg%", regDateTimeStr);
		// EQ_ID
		localizedTemplateText = localizedTemplateText.replace("%EQID%", EQID);
		// PromoText QualificationField
		localizedTemplateText = localizedTemplateText.replace("%PromoText%", promoText);

		// Every occurrence of each placeholder is replaced, and a placeholder absent from the text
		// leaves it unchanged. Replacing %ClientsCount% before %ClientsCountByService% leaves the
		// longer one intact, because in it "ClientsCount" is followed by "By", not "%"; the same
		// holds for %DateReg% and %DateTimeReg%. Counts and the waiting time become text through
		// String.valueOf.
		return localizedTemplateText;
	}

	/**
	 * Returns every template of the given kit, converted by the mapper's list conversion.
	 */
	public List<TicketTemplateDTO> findAllByKitId(@NonNull Long kitId) {
		List<TicketTemplate> list = repository.findAllByTicketTemplatesKitId(kitId);
		return mapper.toDTOS(list);
	}

	/**
	 * Same formatting as the two-string overload below, with both parts read from the client.
	 */
	@NotNull
	private String generateClientNumber(@NonNull ClientDTO clientDTO) {
		return generateClientNumber(clientDTO.getTicketLetter(), clientDTO.getTicketNumber());
	}

	@NotNull
	private String generateClientNumber(@NonNull String ticketLetter, @NonNull String ticketNumber) {
		// The number is parsed and zero-padded to at least three digits: letter "A" with number
		// "7" gives "A007", and with "1234" gives "A1234". A number that is not a decimal integer
		// makes Integer.parseInt throw NumberFormatException; the letter is prepended as is.
		return ticketLetter + String.format("%03d", Integer.parseInt(ticketNumber));
	}

	/**
	 * The kit id is read first because both the uniqueness query and the kit reload use it.
	 */
	public TicketTemplateDTO saveWithValidation(@NonNull TicketTemplateDTO ticketTemplateDTO) {
		Long kitId = ticketTemplateDTO.getTicketTemplatesKit().getId();

		// Валидация названия
		if (repository.existsByTicketTemplatesKitIdAndNameRuAndIdNot(kitId, ticketTemplateDTO.getNameRu(), ticketTemplateDTO.getId())) {
			// The query excludes the DTO's own id, so re-saving a template under its current name
			// passes, while another template in the same kit with that Russian name fails.
			throw new NotUniqueValueException("Не уникальное значение названия");
		}

		// проверка на пустоту
		if (ticketTemplateDTO.getNameRu().isEmpty() || ticketTemplateDTO.getPatternRu().isEmpty()) {
			// Runs after the uniqueness query, so an empty name still reaches the repository once;
			// only the Russian name and Russian pattern are required, and the other languages may
			// be empty.
			throw new EmptyValueException("Не заполнены обязательные поля");
		}

		// Replaces the kit on the DTO with the one loaded by id, so only the id of the kit the
		// caller sent affects the save.
		ticketTemplateDTO.setTicketTemplatesKit(ticketTemplatesKitService.findById(kitId));

		// The inherited save persists the DTO and returns its result.
		return super.save(ticketTemplateDTO);
	}

	/**
	 * Spring supplies the three dependencies through this constructor; the inherited repository
	 * and mapper are not set here.
	 */
	public TicketTemplateService(final TicketTemplatesKitService ticketTemplatesKitService, final TimeService timeService, final GroupQualificationRepository groupQualificationRepository) {
		this.ticketTemplatesKitService = ticketTemplatesKitService;
		this.timeService = timeService;
		this.groupQualificationRepository = groupQualificationRepository;
	}
}
