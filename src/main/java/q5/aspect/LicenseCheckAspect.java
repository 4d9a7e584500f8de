/*
 * Enforces license limits on controller actions. License metrics are loaded by initLicense into
 * one field of this singleton aspect. The first call to a q5.controller class outside the exempt
 * list loads them, and every sign-in reloads them. The per-action advices compare repository
 * counts with those limits when departments are added or edited, devices are added, or users sign
 * in. They throw IllegalActionsException or ViolationLicenseException before the controller method
 * runs.
 */
package q5.aspect;

import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import q5.auth.exchange.request.SignInRequest;
import q5.constant.Constants;
import q5.domain.Department;
import q5.dto.DepartmentDTO;
import q5.dto.custom.DeviceCustomDTO;
import q5.exception.IllegalActionsException;
import q5.exception.ViolationLicenseException;
import q5.license.dto.LicenseMetricsDTO;
import q5.license.service.LicenseVerify;
import q5.repository.DepartmentRepository;
import q5.repository.DeviceRepository;
import q5.repository.UserRepository;

@Aspect
@Component
public class LicenseCheckAspect {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Stays null until initLicense first runs, and later loads replace it. The department, device
     * and sign-in limit checks read it directly, so they depend on an earlier load.
     */
    private LicenseMetricsDTO licenseMetricsDTO;

    private final LicenseVerify licenseVerify;

    private final DepartmentRepository departmentRepository;
    private final DeviceRepository deviceRepository;
    private final UserRepository userRepository;

    /**
     * Simple class names only, matched against getSimpleName, so a same-named class in any package
     * is also exempt from the lazy load.
     */
    private final String[] controllers = {
            "AuthUserController", "BookingController", "DepartmentController",
            "BuildNumberController", "WorkplaceController", "RoleController",
            "RspController", "SseController"
    };

    public LicenseCheckAspect(DepartmentRepository departmentRepository, DeviceRepository deviceRepository, UserRepository userRepository, LicenseVerify licenseVerify) {
        this.departmentRepository = departmentRepository;
        this.deviceRepository = deviceRepository;
        this.userRepository = userRepository;
        this.licenseVerify = licenseVerify;
    }

    /**
     * Runs the license check and then reads the metrics it produced, so the field reflects the
     * latest verification.
     */
    private void initLicense() {
        logger.info("Начало проверки сертификата.");
        licenseVerify.checkLicense();
        logger.info("Проверка сертификата завершена.");
        licenseMetricsDTO = licenseVerify.getLicenseMetricsDTO();
    }

    /**
     * This pattern matches types directly in q5.controller but not in its subpackages, so
     * q5.auth.controller classes never reach this advice.
     */
    @Before("within(q5.controller.*)")
    public void checkLicenseMetricsDTO(JoinPoint joinPoint) {
        String controller = joinPoint.getSignature().getDeclaringType().getSimpleName();
        // Loads at most once while the field is null. Calls to exempt controllers never trigger a
        // load, even when the field is still empty.
        if (licenseMetricsDTO == null && !Arrays.stream(controllers).anyMatch(controller::equals)) {
            initLicense();
        }
    }

    @Before("execution(* q5.controller.DepartmentController.add(..)))")
    public void checkAddDepartments(JoinPoint joinPoint) {
        // The first argument of DepartmentController.add must be the DepartmentDTO.
        DepartmentDTO departmentDTO = (DepartmentDTO) joinPoint.getArgs()[0];

        // For example, with a limit of 5 and 5 stored departments, 5 >= 5, so adding a sixth is
        // refused.
        if (departmentRepository.count() >= licenseMetricsDTO.getCountDepartments()) {
            throw new IllegalActionsException("Условия лицензии не позволяют выполнить данное действие. " +
                    "Превышено допустимое количество подключаемых отделений.");
        }

        // The pre-registration limit applies only when the new department requests
        // pre-registration.
        if (departmentDTO.getVisibleInPreRegistration() && departmentRepository.countByVisibleInPreRegistrationIsTrue() >= licenseMetricsDTO.getCountPreReg()) {
            throw new IllegalActionsException("Условия лицензии не позволяют выполнить данное действие. " +
                    "Превышено допустимое количество подключаемых отделений c предварительной записью.");
        }
    }

    @Before("execution(* q5.controller.DepartmentController.edit(..)))")
    public void checkEditDepartments(JoinPoint joinPoint) {
        DepartmentDTO departmentDTO = (DepartmentDTO) joinPoint.getArgs()[0];

        // Only switching pre-registration from off to on is limited. With a limit of 3 and 3
        // visible departments, turning a hidden one visible is refused, while editing one that is
        // already visible passes. The id must exist, or Optional.get throws
        // NoSuchElementException.
        if (departmentDTO.getVisibleInPreRegistration() && !departmentRepository.findById(departmentDTO.getId()).get().getVisibleInPreRegistration()
            && departmentRepository.countByVisibleInPreRegistrationIsTrue() == licenseMetricsDTO.getCountPreReg()) {
            throw new IllegalActionsException("Условия лицензии не позволяют выполнить данное действие. " +
                    "Превышено допустимое количество подключаемых отделений с предварительной регистрацией.");
        }
    }

    @Before("execution(* q5.controller.DeviceController.add(..)))")
    public void checkCountDevices(JoinPoint joinPoint) {
        // The DTO is the second argument of DeviceController.add.
        DeviceCustomDTO deviceCustomDTO = (DeviceCustomDTO) joinPoint.getArgs()[1];

        // Applies only to new devices, where the id is null. Kiosks, main information boards and
        // operator panels each have their own limit, and other device types are not limited. For
        // example, with 2 kiosks and a registrar limit of 2, a third kiosk is refused.
        if (deviceCustomDTO.getId() == null &&
            (deviceCustomDTO.getDeviceType().getId() == Constants.DEVICE_TYPE_1_TICKET_KIOSK_ID
                    && deviceRepository.countByDeviceTypeId(Constants.DEVICE_TYPE_1_TICKET_KIOSK_ID) >= licenseMetricsDTO.getCountRegistrars()
                ||deviceCustomDTO.getDeviceType().getId() == Constants.DEVICE_TYPE_2_MAIN_INFORMATION_BOARD_ID
                    && deviceRepository.countByDeviceTypeId(Constants.DEVICE_TYPE_2_MAIN_INFORMATION_BOARD_ID) >= licenseMetricsDTO.getCountMainInfoBoard()
                || deviceCustomDTO.getDeviceType().getId() == Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID
                    && deviceRepository.countByDeviceTypeId(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID) >= licenseMetricsDTO.getCountOperatorPanels() )) {
            throw new IllegalActionsException("Условия лицензии не позволяют выполнить данное действие. " +
                    "Превышено допустимое количество подключаемых устройств.");
        }
    }

    @Before("execution(* q5.auth.controller.AuthUserController.signIn(..)))")
    public void checkSignIn(JoinPoint joinPoint) {
        SignInRequest signInRequest = (SignInRequest) joinPoint.getArgs()[0];
        // Reloads the metrics on every sign-in, which also fills the field that the other limit
        // checks read.
        initLicense();

        // A sign-in with a department is an operator or remote service point login; one without a
        // department goes to the administrator branch.
        if (signInRequest.getDepartment() != null) {
            Department department = departmentRepository.findById(signInRequest.getDepartment().getId()).get();
            // Counts the operators currently working in the chosen department; the department id
            // must exist, or get() throws.
            long count = userRepository.countWorkingOperators(department.getId());

            if (department.getRemoteServicePoint()) {  // если ПУУ
                // For example, with a remote service point limit of 2 and 2 working users, a third
                // sign-in is refused.
                if (count >= licenseMetricsDTO.getCountRSP()) {
                    throw new ViolationLicenseException("Условия лицензии не позволяют выполнить данное действие. " +
                            "Превышено допустимое количество одновременно работающих пользователей.");
                }
            } else {  // если на месте
                // On-site sign-ins are limited only when a workplace is chosen; without one, no
                // operator limit applies.
                if (signInRequest.getWorkplace() != null && count >= licenseMetricsDTO.getCountWorkingOperators()) {
                    throw new ViolationLicenseException("Условия лицензии не позволяют выполнить данное действие. " +
                            "Превышено допустимое количество одновременно работающих операторов.");
                }
            }
        } else {
            // Counts users whose admin status is authorized in the admin module and refuses a new
            // admin login once that count reaches the license limit.
            if (userRepository.countByAdminStatusId(Constants.ADMIN_STATUS_2_AUTHORIZED_IN_ADMIN_MODULE) >= licenseMetricsDTO.getCountWorkingAdministrators()) {
                throw new ViolationLicenseException("Условия лицензии не позволяют выполнить данное действие. " +
                        "Превышено допустимое количество одновременно работающих администраторов.");
            }
        }
    }

}
