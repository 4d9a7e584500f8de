/*
 * Exposes the central settings as typed values for the rest of the service layer. Most getters
 * pass a setting id from SettingConstants to CentralSettingParserService, which reads the value
 * and parses it as text, an integer, a boolean or a list. Language and timezone getters instead
 * call dedicated CentralSettingRepository queries and convert the entity with LanguageMapper or
 * TimezoneMapper. The multi-ticket action labels depend on getDefaultOperatorInterfaceLanguage, so
 * they follow whatever default operator language is stored.
 */
package q5.service;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.constant.SettingConstants;
import q5.domain.CentralSetting;
import q5.domain.Language;
import q5.dto.CentralSettingDTO;
import q5.dto.LanguageDTO;
import q5.dto.TimezoneDTO;
import q5.mapper.CentralSettingMapper;
import q5.mapper.LanguageMapper;
import q5.mapper.TimezoneMapper;
import q5.repository.CentralSettingRepository;
import q5.service.custom.CentralSettingParserService;

@Service
public class CentralSettingService  extends GenericService<CentralSetting, CentralSettingDTO, CentralSettingMapper, CentralSettingRepository>{

  /**
   * Does the lookup, per-language selection and parsing for every id-based getter below.
   */
  private final CentralSettingParserService centralSettingParserService;
  private final LanguageMapper languageMapper;
  private final TimezoneMapper timezoneMapper;

  /**
   * Both bounds are inclusive, so minId 10 and maxId 12 return the settings with ids 10, 11 and
   * 12. If minId is greater than maxId the range is empty and no settings are returned. Lombok
   * rejects a null bound with a NullPointerException before the query runs.
   */
  public List<CentralSettingDTO> findByIdBetweenValue(@NonNull Long minId, @NonNull Long maxId) {
    return mapper.toDTOS(repository.findByIdGreaterThanEqualAndIdIsLessThanEqual(minId, maxId));
  }

  // Action names are given in Russian when the default operator language is Russian, otherwise in English
  public List<String> getActionEndServiceMultiTicket() {
    LanguageDTO defaultOperatorLanguage = getDefaultOperatorInterfaceLanguage();
    // A missing default operator language is treated like any non-Russian one and falls through to
    // the English labels.
    if (defaultOperatorLanguage != null && defaultOperatorLanguage.getId().equals(Constants.LANGUAGE_RUSSIAN_ID)) {
      return Arrays.asList("Обнулять время ожидания", "Суммировать время ожидания", "Пометить 'С наивысшим приоритетом' по оставшимся услугам");
    }
    return Arrays.asList("Reset timeout", "Summarize waiting time", "Mark 'Highest Priority' on remaining services");
  }

  public String getEndOfServiceForMultiOperationAction() {
    // Resolved in the operator's language, not the visitor's.
    return centralSettingParserService.getValueInOperatorLanguage(SettingConstants.CENTRAL_SETTING_35_END_OF_SERVICE_FOR_MULTI_OPERATION_ACTION_ID);
  }

  @NotNull
  public List<String> getAvailableFinalStatus() {
    // Unlike most getters here, this one is declared never to return null and reads the
    // default-language variant of the setting as a list of strings.
    return centralSettingParserService.getValuesInDefaultLanguage(SettingConstants.CENTRAL_SETTING_33_AVAILABLE_FINAL_STATUS_ID);
  }

  @Nullable
  public String[] getAvailableLetters() {
    // Letters are read in the visitor's language, because they are shown to visitors.
    String availableLetters = centralSettingParserService.getValueInVisitorLanguage(SettingConstants.CENTRAL_SETTING_34_AVAILABLE_LETTERS_ID);
    // String.split drops trailing empty entries and does not trim, so "A,B," gives ["A","B"] and
    // "A, B" gives ["A"," B"]. A missing value gives null rather than an empty array.
    return availableLetters != null ? availableLetters.split(",") : null;
  }

  @Nullable
  public LanguageDTO getCustomInterfaceLanguageForVisitor1() {
    // Each language getter follows the same pattern. A null entity from the repository becomes a
    // null DTO, and anything else is converted by LanguageMapper.
    Language language = repository.getCustomInterfaceLanguageForVisitor1();
    return language != null ? languageMapper.toDTO(language) : null;
  }

  @Nullable
  public LanguageDTO getCustomInterfaceLanguageForVisitor2() {
    Language language = repository.getCustomInterfaceLanguageForVisitor2();
    return language != null ? languageMapper.toDTO(language) : null;
  }

  @Nullable
  public LanguageDTO getCustomInterfaceLanguageForVisitor3() {
    Language language = repository.getCustomInterfaceLanguageForVisitor3();
    return language != null ? languageMapper.toDTO(language) : null;
  }

  @Nullable
  public LanguageDTO getCustomOperatorInterfaceLanguage() {
    Language language = repository.getCustomOperatorInterfaceLanguage();
    return language != null ? languageMapper.toDTO(language) : null;
  }

  @Nullable
  public Integer getDayFromPreRegistrationPossible() {
    // Null when the setting has no integer value, as the @Nullable contract allows, and the same
    // holds for the other parseInteger getters.
    return centralSettingParserService.parseInteger(SettingConstants.CENTRAL_SETTING_17_DAY_FROM_PREREGISTRATION_POSSIBLE_ID);
  }

  @Nullable
  public Integer getDayUntilPreRegistrationPossible() {
    return centralSettingParserService.parseInteger(SettingConstants.CENTRAL_SETTING_18_DAY_UNTIL_PREREGISTRATION_POSSIBLE_ID);
  }

  @Nullable
  public LanguageDTO getDefaultOperatorInterfaceLanguage() {
    Language language = repository.getDefaultOperatorInterfaceLanguage();
    return language != null ? languageMapper.toDTO(language) : null;
  }

  @Nullable
  public LanguageDTO getDefaultVisitorInterfaceLanguage() {
    Language language = repository.getDefaultVisitorInterfaceLanguage();
    return language != null ? languageMapper.toDTO(language) : null;
  }

  @Nullable
  public Integer getDelayInHourOnDatePreRegistration() {
    return centralSettingParserService.parseInteger(SettingConstants.CENTRAL_SETTING_19_DELAY_IN_HOURS_ID);
  }

  @Nullable
  public List<Long> getHourForSendSmsToRemindVisit() {
    // Yields the configured hours as a list of longs, parsed from a single setting.
    return centralSettingParserService.getLongValues(SettingConstants.CENTRAL_SETTING_26_SEND_SMS_TO_REMIND_VISIT_ID);
  }

  @Nullable
  public String getLoginSmsTraffic() {
    // The SMS credentials and sender name are read through the operator-language variant, like
    // other operator-facing values.
    return centralSettingParserService.getValueInOperatorLanguage(SettingConstants.CENTRAL_SETTING_31_SMS_TRAFFIC_LOGIN_ID);
  }

  @Nullable
  public Integer getNodServiceDuration() {
    return centralSettingParserService.parseInteger(SettingConstants.CENTRAL_SETTING_21_NOD_SERVICE_DURATION_ID);
  }

  @Nullable
  public String getPasswordSmsTraffic() {
    return centralSettingParserService.getValueInOperatorLanguage(SettingConstants.CENTRAL_SETTING_32_SMS_TRAFFIC_PASSWORD);
  }

  @Nullable
  public TimezoneDTO getServerTimezone() {
    // The repository result goes to TimezoneMapper with no null check of its own, so a missing
    // timezone yields whatever that mapper returns for null.
    return timezoneMapper.toDTO(repository.getServerTimezone());
  }

  @Nullable
  public String getSmsSenderName() {
    return centralSettingParserService.getValueInOperatorLanguage(SettingConstants.CENTRAL_SETTING_30_SMS_SENDER_ID);
  }

  @Nullable
  public String getSmsTemplatePostAppointment() {
    // The SMS templates go out to visitors, so each one is read in the visitor's language.
    return centralSettingParserService.getValueInVisitorLanguage(SettingConstants.CENTRAL_SETTING_25_POST_APPOINTMENT_SMS_TEMPLATE_ID);
  }

  @Nullable
  public String getSmsTemplatePostService() {
    return centralSettingParserService.getValueInVisitorLanguage(SettingConstants.CENTRAL_SETTING_29_POST_SERVICE_SMS_TEMPLATE_ID);
  }

  @Nullable
  public String getSmsTemplateUpcomingVisitReminder() {
    return centralSettingParserService.getValueInVisitorLanguage(SettingConstants.CENTRAL_SETTING_27_UPCOMING_VISIT_REMINDER_SMS_TEMPLATE_ID);
  }

  @Nullable
  public String getSmsTemplateAutoConfirmPreRegistrationReminder() {
    return centralSettingParserService.getValueInVisitorLanguage(SettingConstants.CENTRAL_SETTING_36_SMS_AUTO_CONFIRM_PRE_REG_REMINDER);
  }

  @NonNull
  public Boolean isConfirmationOfAppointmentTicketKiosk() {
    // Each is* flag returns the parser's boolean result for its setting id unchanged.
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_20_CONFIRMATION_OF_APPOINTMENT_TICKET_KIOSK_ID);
  }

  @NonNull
  public Boolean isControlOperatorInterfaceInAdditionalLanguage() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_10_CONTROL_OPERATOR_INTERFACE_IN_ADDITIONAL_LANGUAGE_ID);
  }

  @NonNull
  public Boolean isControlOperatorInterfaceInEnglish() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_9_CONTROL_OPERATOR_INTERFACE_IN_ENGLISH_ID);
  }

  @NonNull
  public Boolean isControlOperatorInterfaceInRussian() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_8_CONTROL_OPERATOR_INTERFACE_IN_RUSSIAN_ID);
  }

  @NonNull
  public Boolean isControlVisitorInterfaceInAdditionalLanguage1() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_13_CONTROL_VISITOR_INTERFACE_IN_ADDITIONAL_LANGUAGE_1_ID);
  }

  @NonNull
  public Boolean isControlVisitorInterfaceInAdditionalLanguage2() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_14_CONTROL_VISITOR_INTERFACE_IN_ADDITIONAL_LANGUAGE_2_ID);
  }


  @NonNull
  public Boolean isControlVisitorInterfaceInAdditionalLanguage3() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_15_CONTROL_VISITOR_INTERFACE_IN_ADDITIONAL_LANGUAGE_3_ID);
  }

  @NonNull
  public Boolean isControlVisitorInterfaceInEnglish() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_12_CONTROL_VISITOR_INTERFACE_IN_ENGLISH_ID);
  }

  @NonNull
  public Boolean isControlVisitorInterfaceInRussian() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_11_CONTROL_VISITOR_INTERFACE_IN_RUSSIAN_ID);
  }

  @NonNull
  public Boolean isSendSmsAfterAppointment() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_24_SEND_SMS_AFTER_APPOINTMENT_ID);
  }


  @NonNull
  public Boolean isSendSmsAfterService() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_28_SEND_SMS_AFTER_SERVICE_ID);
  }

  @NonNull
  public Boolean isUseAutomaticDetectionAvailabilityIntervals() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_22_USE_AUTOMATIC_DETECTION_AVAILABILITY_INTERVALS_ID);
  }

  @NonNull
  public Boolean isUsePreRegistration() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_16_USE_PREREGISTRATION_ID);
  }

  @NonNull
  public Boolean isUseSslInPreRegistrationWebApplication() {
    return centralSettingParserService.parseBoolean(SettingConstants.CENTRAL_SETTING_23_USE_SSL_IN_PREREGISTRATION_WEB_APPLICATION_ID);
  }

  /**
   * Spring supplies the three collaborators through this constructor. The inherited mapper and
   * repository are not set here.
   */
  public CentralSettingService(final CentralSettingParserService centralSettingParserService,
                               final LanguageMapper languageMapper,
                               final TimezoneMapper timezoneMapper) {
    this.centralSettingParserService = centralSettingParserService;
    this.languageMapper = languageMapper;
    this.timezoneMapper = timezoneMapper;
  }
}
