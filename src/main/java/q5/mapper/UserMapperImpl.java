/*
 * Converts User entities to UserDTO objects and back, along with the graph a user reaches: admin
 * and operator status, department with its kits, schedule, configuration packages, city, region
 * and timezone, workplace, authorization role, roles and language. The deep conversions pass one
 * CycleAvoidingMappingContext down through every nested helper. Each helper asks the context first
 * and registers its new object before filling nested fields, so a reference that leads back to an
 * object still in progress gets that same object. Projection methods build trimmed UserDTOs
 * without a context and hand department and workplace to the injected DepartmentMapper and
 * WorkplaceMapper. List methods loop over the single-object methods and keep input order.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.AccessGroup;
import q5.domain.AdminStatus;
import q5.domain.CareScheme;
import q5.domain.City;
import q5.domain.ConfigurationPackage;
import q5.domain.ConfigurationPackageUsage;
import q5.domain.Department;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.Language;
import q5.domain.OperationTree;
import q5.domain.OperatorStatus;
import q5.domain.Region;
import q5.domain.Role;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.SettingsKit;
import q5.domain.TicketTemplatesKit;
import q5.domain.Timezone;
import q5.domain.User;
import q5.domain.Workplace;
import q5.dto.AccessGroupDTO;
import q5.dto.AdminStatusDTO;
import q5.dto.CareSchemeDTO;
import q5.dto.CityDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LanguageDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.OperatorStatusDTO;
import q5.dto.RegionDTO;
import q5.dto.RoleDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.dto.TimezoneDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;

@Component
public class UserMapperImpl implements UserMapper {

    /**
     * Source of the lighter department DTOs: toDTOForOperatorControl asks it for
     * toDTOLightweightPlusHandbooksKit and toDTOForVocQueue for toDTOLightweightPlusLanguage. The
     * deep conversions never call it and build departments themselves through
     * departmentToDepartmentDTO.
     */
    @Autowired
    private DepartmentMapper departmentMapper;
    /**
     * Supplies toDTOLightweight for the workplace in toDTOForOperatorControl, toDTOForVocQueue and
     * toDTOOnlyWorkplace. In the deep path, workplaceToWorkplaceDTO is used instead, and it also
     * converts the workplace's full department.
     */
    @Autowired
    private WorkplaceMapper workplaceMapper;

    /**
     * Deep conversion of one user. Every nested object goes through a context-aware helper, and
     * the same context travels through the whole graph, so shared and circular references resolve
     * to single DTO objects. Photo and photo file type are never set here, whatever the entity
     * holds.
     */
    @Override
    public UserDTO toDTOCycleAvoiding(User user, CycleAvoidingMappingContext context) {
        // The lookup runs before the null check, so the context is queried even for a null user. A
        // non-null hit means this user was already converted in this context. That DTO is returned
        // untouched, and it may still be only partly filled if its conversion is further up the
        // call stack.
        UserDTO target = context.getMappedInstance( user, UserDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        // Registering before the nested setters is what stops recursion: any conversion further
        // down that asks the context for this same User under UserDTO.class receives this instance
        // instead of starting over. Moving this call below the setters would let a graph that
        // loops back to this user recurse without end.
        context.storeMappedInstance( user, userDTO );

        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        // The password value is copied unchanged, and the reverse conversion copies it back the
        // same way; this class applies no transformation to it.
        userDTO.setPassword( user.getPassword() );
        userDTO.setAdminStatus( adminStatusToAdminStatusDTO( user.getAdminStatus(), context ) );
        userDTO.setOperatorStatus( operatorStatusToOperatorStatusDTO( user.getOperatorStatus(), context ) );
        // Department is converted before workplace. When the workplace points at the same
        // Department object, workplaceToWorkplaceDTO reaches departmentToDepartmentDTO again and
        // the context can hand back the DTO built on this line. In that case
        // userDTO.getDepartment() and userDTO.getWorkplace().getDepartment() are one object.
        userDTO.setDepartment( departmentToDepartmentDTO( user.getDepartment(), context ) );
        userDTO.setWorkplace( workplaceToWorkplaceDTO( user.getWorkplace(), context ) );
        // If the authorization role is also one of the roles in the set, the role-set conversion
        // below finds this RoleDTO in the context rather than making a second copy.
        userDTO.setAuthorizationRole( roleToRoleDTO( user.getAuthorizationRole(), context ) );
        userDTO.setLanguage( languageToLanguageDTO( user.getLanguage(), context ) );
        userDTO.setStatusLastChangeDateTime( user.getStatusLastChangeDateTime() );
        // Roles turn from a Set into a List ordered by the set's iteration. The list is registered
        // under the source set with List.class, so a second request for the same set in this
        // context gets the same list object.
        userDTO.setRoles( roleSetToRoleDTOList( user.getRoles(), context ) );
        // The service, break and loafing totals and the statistics timestamp are copied as stored;
        // nothing here recomputes or resets them.
        userDTO.setSumServiceTime( user.getSumServiceTime() );
        userDTO.setSumServedClients( user.getSumServedClients() );
        userDTO.setSumServedClientsWithExcess( user.getSumServedClientsWithExcess() );
        userDTO.setSumBreakTime( user.getSumBreakTime() );
        userDTO.setSumLoafingTime( user.getSumLoafingTime() );
        userDTO.setLastStatisticsUpdate( user.getLastStatisticsUpdate() );

        return userDTO;
    }

    /**
     * A null list yields null and an empty list yields an empty ArrayList. Otherwise each user
     * goes through the single-argument toDTO declared in UserMapper, so result size and order
     * match the input one for one.
     */
    @Override
    public List<UserDTO> toDTOS(List<User> list) {
        if ( list == null ) {
            return null;
        }

        // Presizing to the input size avoids any regrowth, since the loop appends exactly one
        // entry per element.
        List<UserDTO> list1 = new ArrayList<UserDTO>( list.size() );
        for ( User user : list ) {
            list1.add( toDTO( user ) );
        }

        return list1;
    }

    /**
     * Counterpart of toDTOS for the opposite direction. Each element is delegated to toEntity from
     * UserMapper, with the same null and empty-list behaviour and the same one-to-one order.
     */
    @Override
    public List<User> toEntities(List<UserDTO> list) {
        if ( list == null ) {
            return null;
        }

        List<User> list1 = new ArrayList<User>( list.size() );
        for ( UserDTO userDTO : list ) {
            list1.add( toEntity( userDTO ) );
        }

        return list1;
    }

    /**
     * DTO-to-entity mirror of toDTOCycleAvoiding: the same lookup, the same register-before-fill
     * order and the same fields, now flowing through the DTO-to-entity helpers further down. Photo
     * bytes and photo file type on the DTO are not read.
     */
    @Override
    public User toEntityCycleAvoiding(UserDTO userDTO, CycleAvoidingMappingContext context) {
        // The lookup is under User.class. A DTO already turned into an entity in this context
        // returns that entity, so two references to one UserDTO object end as one User.
        User target = context.getMappedInstance( userDTO, User.class );
        if ( target != null ) {
            return target;
        }

        if ( userDTO == null ) {
            return null;
        }

        User user = new User();

        // Registered before nested conversion, so a nested graph that leads back to this DTO stops
        // at the instance being built.
        context.storeMappedInstance( userDTO, user );

        // The id is copied unchanged, and nested entities likewise carry the ids found in their
        // own DTOs.
        user.setId( userDTO.getId() );
        user.setLogin( userDTO.getLogin() );
        user.setLastName( userDTO.getLastName() );
        user.setFirstName( userDTO.getFirstName() );
        user.setMiddleName( userDTO.getMiddleName() );
        user.setPassword( userDTO.getPassword() );
        user.setAdminStatus( adminStatusDTOToAdminStatus( userDTO.getAdminStatus(), context ) );
        user.setOperatorStatus( operatorStatusDTOToOperatorStatus( userDTO.getOperatorStatus(), context ) );
        // departmentDTOToDepartment also rebuilds parent, configuration package usages and
        // schedule, so the whole department tree in the DTO becomes entities during this one call.
        user.setDepartment( departmentDTOToDepartment( userDTO.getDepartment(), context ) );
        user.setWorkplace( workplaceDTOToWorkplace( userDTO.getWorkplace(), context ) );
        user.setAuthorizationRole( roleDTOToRole( userDTO.getAuthorizationRole(), context ) );
        user.setLanguage( languageDTOToLanguage( userDTO.getLanguage(), context ) );
        user.setStatusLastChangeDateTime( userDTO.getStatusLastChangeDateTime() );
        // The role list becomes a HashSet. Two RoleDTOs whose entities compare equal under Role's
        // equals leave one entry, so the entity may hold fewer roles than the list had.
        user.setRoles( roleDTOListToRoleSet( userDTO.getRoles(), context ) );
        user.setSumServiceTime( userDTO.getSumServiceTime() );
        user.setSumServedClients( userDTO.getSumServedClients() );
        user.setSumServedClientsWithExcess( userDTO.getSumServedClientsWithExcess() );
        user.setSumBreakTime( userDTO.getSumBreakTime() );
        user.setSumLoafingTime( userDTO.getSumLoafingTime() );
        user.setLastStatisticsUpdate( userDTO.getLastStatisticsUpdate() );

        return user;
    }

    /**
     * Trimmed DTO built without a context: identity and name fields, photo and its file type,
     * authorization role, language and roles. Password, statuses, department, workplace and
     * statistics are left unset, so the DTO holds nothing beyond what these lines write.
     */
    @Override
    public UserDTO toDTOForEdit(User user) {
        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        // Both photo values derive from the one photoFileName through static helpers on
        // UserMapper. Whatever they return, including for a null file name, is stored without
        // further checks.
        userDTO.setPhoto( UserMapper.fromFileToBytes( user.getPhotoFileName() ) );
        userDTO.setPhotoFileType( UserMapper.fromPathToExtension( user.getPhotoFileName() ) );
        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        // The helpers with the 1 suffix copy the same fields as their context versions but record
        // nothing. Role, access group and language have no back references in these mappings, so
        // no loop can form without the context.
        userDTO.setAuthorizationRole( roleToRoleDTO1( user.getAuthorizationRole() ) );
        userDTO.setLanguage( languageToLanguageDTO1( user.getLanguage() ) );
        userDTO.setRoles( roleSetToRoleDTOList1( user.getRoles() ) );

        return userDTO;
    }

    /**
     * The fields of toDTOForEdit plus department and workplace. Those two come from the injected
     * mappers, so their depth is set by DepartmentMapper.toDTOLightweightPlusHandbooksKit and
     * WorkplaceMapper.toDTOLightweight rather than by the deep helpers in this class.
     */
    @Override
    public UserDTO toDTOForOperatorControl(User user) {
        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        userDTO.setPhoto( UserMapper.fromFileToBytes( user.getPhotoFileName() ) );
        userDTO.setPhotoFileType( UserMapper.fromPathToExtension( user.getPhotoFileName() ) );
        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        // A null department or workplace is passed as is to the other mapper, and its return value
        // is stored unchanged.
        userDTO.setDepartment( departmentMapper.toDTOLightweightPlusHandbooksKit( user.getDepartment() ) );
        userDTO.setWorkplace( workplaceMapper.toDTOLightweight( user.getWorkplace() ) );
        userDTO.setAuthorizationRole( roleToRoleDTO1( user.getAuthorizationRole() ) );
        userDTO.setLanguage( languageToLanguageDTO1( user.getLanguage() ) );
        userDTO.setRoles( roleSetToRoleDTOList1( user.getRoles() ) );

        return userDTO;
    }

    /**
     * Smallest projection that carries the photo: identity, names, photo and roles. The
     * authorization role and language, present in toDTOForEdit, are left out.
     */
    @Override
    public UserDTO toDTOForMainMenu(User user) {
        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        userDTO.setPhoto( UserMapper.fromFileToBytes( user.getPhotoFileName() ) );
        userDTO.setPhotoFileType( UserMapper.fromPathToExtension( user.getPhotoFileName() ) );
        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        // roleSetToRoleDTOList2 builds the same list as roleSetToRoleDTOList1, each role through
        // roleToRoleDTO1 together with its access group.
        userDTO.setRoles( roleSetToRoleDTOList2( user.getRoles() ) );

        return userDTO;
    }

    /**
     * Same as toDTOForMainMenu minus the photo, so neither photo helper runs for list entries.
     * toDTOSForUserList applies it to every user.
     */
    @Override
    public UserDTO toDTOForUserList(User user) {
        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        userDTO.setRoles( roleSetToRoleDTOList2( user.getRoles() ) );

        return userDTO;
    }

    /**
     * Projection carrying login, password, both statuses, a department from
     * toDTOLightweightPlusLanguage, a light workplace, the status change time and all statistics
     * totals. Authorization role, roles, language and photo stay unset.
     */
    @Override
    public UserDTO toDTOForVocQueue(User user) {
        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        userDTO.setPassword( user.getPassword() );
        // The statuses use the context-free copies, which write the same six fields as
        // adminStatusToAdminStatusDTO and operatorStatusToOperatorStatusDTO. Each call therefore
        // makes new status DTOs, even when several users share one status object.
        userDTO.setAdminStatus( adminStatusToAdminStatusDTO1( user.getAdminStatus() ) );
        userDTO.setOperatorStatus( operatorStatusToOperatorStatusDTO1( user.getOperatorStatus() ) );
        // The department depth here differs from toDTOForOperatorControl, which asks
        // DepartmentMapper for toDTOLightweightPlusHandbooksKit instead.
        userDTO.setDepartment( departmentMapper.toDTOLightweightPlusLanguage( user.getDepartment() ) );
        userDTO.setWorkplace( workplaceMapper.toDTOLightweight( user.getWorkplace() ) );
        userDTO.setStatusLastChangeDateTime( user.getStatusLastChangeDateTime() );
        userDTO.setSumServiceTime( user.getSumServiceTime() );
        userDTO.setSumServedClients( user.getSumServedClients() );
        userDTO.setSumServedClientsWithExcess( user.getSumServedClientsWithExcess() );
        userDTO.setSumBreakTime( user.getSumBreakTime() );
        userDTO.setSumLoafingTime( user.getSumLoafingTime() );
        userDTO.setLastStatisticsUpdate( user.getLastStatisticsUpdate() );

        return userDTO;
    }

    /**
     * Scalars only: identity, names, password, status change time and statistics. No nested DTO is
     * set, so the result never references department, workplace, statuses or roles, and no other
     * mapper is called.
     */
    @Override
    public UserDTO toDTOLightweight(User user) {
        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        userDTO.setPassword( user.getPassword() );
        userDTO.setStatusLastChangeDateTime( user.getStatusLastChangeDateTime() );
        userDTO.setSumServiceTime( user.getSumServiceTime() );
        userDTO.setSumServedClients( user.getSumServedClients() );
        userDTO.setSumServedClientsWithExcess( user.getSumServedClientsWithExcess() );
        userDTO.setSumBreakTime( user.getSumBreakTime() );
        userDTO.setSumLoafingTime( user.getSumLoafingTime() );
        userDTO.setLastStatisticsUpdate( user.getLastStatisticsUpdate() );

        return userDTO;
    }

    /**
     * Writes exactly the fields of toDTOCycleAvoiding, with the same context handling, and
     * likewise sets no photo. Both look up under UserDTO.class, so inside one context whichever of
     * them converts a user first decides the DTO the other returns.
     */
    @Override
    public UserDTO toDTONoPhoto(User user, CycleAvoidingMappingContext context) {
        UserDTO target = context.getMappedInstance( user, UserDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        context.storeMappedInstance( user, userDTO );

        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        userDTO.setPassword( user.getPassword() );
        userDTO.setAdminStatus( adminStatusToAdminStatusDTO( user.getAdminStatus(), context ) );
        userDTO.setOperatorStatus( operatorStatusToOperatorStatusDTO( user.getOperatorStatus(), context ) );
        userDTO.setDepartment( departmentToDepartmentDTO( user.getDepartment(), context ) );
        userDTO.setWorkplace( workplaceToWorkplaceDTO( user.getWorkplace(), context ) );
        userDTO.setAuthorizationRole( roleToRoleDTO( user.getAuthorizationRole(), context ) );
        userDTO.setLanguage( languageToLanguageDTO( user.getLanguage(), context ) );
        userDTO.setStatusLastChangeDateTime( user.getStatusLastChangeDateTime() );
        userDTO.setRoles( roleSetToRoleDTOList( user.getRoles(), context ) );
        userDTO.setSumServiceTime( user.getSumServiceTime() );
        userDTO.setSumServedClients( user.getSumServedClients() );
        userDTO.setSumServedClientsWithExcess( user.getSumServedClientsWithExcess() );
        userDTO.setSumBreakTime( user.getSumBreakTime() );
        userDTO.setSumLoafingTime( user.getSumLoafingTime() );
        userDTO.setLastStatisticsUpdate( user.getLastStatisticsUpdate() );

        return userDTO;
    }

    /**
     * Holds only the id and a light workplace from WorkplaceMapper.toDTOLightweight. Every other
     * UserDTO field keeps the value UserDTO's constructor gives it.
     */
    @Override
    public UserDTO toDTOOnlyWorkplace(User user) {
        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();

        userDTO.setId( user.getId() );
        userDTO.setWorkplace( workplaceMapper.toDTOLightweight( user.getWorkplace() ) );

        return userDTO;
    }

    /**
     * A null list returns null; otherwise there is one entry per user, in order. A null element
     * yields a null entry because toDTOForUserList returns null for null: [u1, null, u2] maps to
     * [d1, null, d2].
     */
    @Override
    public List<UserDTO> toDTOSForUserList(List<User> list) {
        if ( list == null ) {
            return null;
        }

        List<UserDTO> list1 = new ArrayList<UserDTO>( list.size() );
        for ( User user : list ) {
            list1.add( toDTOForUserList( user ) );
        }

        return list1;
    }

    /**
     * Same loop as toDTOSForUserList around toDTOOnlyWorkplace, so the output length equals the
     * input length and a null element becomes a null entry.
     */
    @Override
    public List<UserDTO> toDTOSOnlyWorkplace(List<User> list) {
        if ( list == null ) {
            return null;
        }

        List<UserDTO> list1 = new ArrayList<UserDTO>( list.size() );
        for ( User user : list ) {
            list1.add( toDTOOnlyWorkplace( user ) );
        }

        return list1;
    }

    /**
     * Each element goes to the single-argument toDTONoPhoto declared in UserMapper, not to the
     * context overload in this class, so which context each call gets is decided there.
     */
    @Override
    public List<UserDTO> toDTONoPhotoList(List<User> list) {
        if ( list == null ) {
            return null;
        }

        List<UserDTO> list1 = new ArrayList<UserDTO>( list.size() );
        for ( User user : list ) {
            list1.add( toDTONoPhoto( user ) );
        }

        return list1;
    }

    /**
     * Same body as toEntityCycleAvoiding. Both register under User.class, so within one context
     * the later of the two returns the entity the earlier one built for a given UserDTO.
     */
    @Override
    public User toEntityNoPhoto(UserDTO userDTO, CycleAvoidingMappingContext context) {
        User target = context.getMappedInstance( userDTO, User.class );
        if ( target != null ) {
            return target;
        }

        if ( userDTO == null ) {
            return null;
        }

        User user = new User();

        context.storeMappedInstance( userDTO, user );

        user.setId( userDTO.getId() );
        user.setLogin( userDTO.getLogin() );
        user.setLastName( userDTO.getLastName() );
        user.setFirstName( userDTO.getFirstName() );
        user.setMiddleName( userDTO.getMiddleName() );
        user.setPassword( userDTO.getPassword() );
        user.setAdminStatus( adminStatusDTOToAdminStatus( userDTO.getAdminStatus(), context ) );
        user.setOperatorStatus( operatorStatusDTOToOperatorStatus( userDTO.getOperatorStatus(), context ) );
        user.setDepartment( departmentDTOToDepartment( userDTO.getDepartment(), context ) );
        user.setWorkplace( workplaceDTOToWorkplace( userDTO.getWorkplace(), context ) );
        user.setAuthorizationRole( roleDTOToRole( userDTO.getAuthorizationRole(), context ) );
        user.setLanguage( languageDTOToLanguage( userDTO.getLanguage(), context ) );
        user.setStatusLastChangeDateTime( userDTO.getStatusLastChangeDateTime() );
        user.setRoles( roleDTOListToRoleSet( userDTO.getRoles(), context ) );
        user.setSumServiceTime( userDTO.getSumServiceTime() );
        user.setSumServedClients( userDTO.getSumServedClients() );
        user.setSumServedClientsWithExcess( userDTO.getSumServedClientsWithExcess() );
        user.setSumBreakTime( userDTO.getSumBreakTime() );
        user.setSumLoafingTime( userDTO.getSumLoafingTime() );
        user.setLastStatisticsUpdate( userDTO.getLastStatisticsUpdate() );

        return user;
    }

    /**
     * Leaf conversion with six scalar fields and no nested objects. Here the context only makes
     * repeated references to one AdminStatus object, within one context, return the same DTO.
     */
    protected AdminStatusDTO adminStatusToAdminStatusDTO(AdminStatus adminStatus, CycleAvoidingMappingContext context) {
        // Every context-aware helper from here on keeps this order: look up, return a hit, return
        // null for null, create, register, then fill. Swapping register and fill in any helper
        // that has a back reference would let that reference convert its parent again and recurse.
        AdminStatusDTO target = context.getMappedInstance( adminStatus, AdminStatusDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( adminStatus == null ) {
            return null;
        }

        AdminStatusDTO adminStatusDTO = new AdminStatusDTO();

        context.storeMappedInstance( adminStatus, adminStatusDTO );

        adminStatusDTO.setId( adminStatus.getId() );
        adminStatusDTO.setNameRu( adminStatus.getNameRu() );
        adminStatusDTO.setNameEn( adminStatus.getNameEn() );
        adminStatusDTO.setDescriptionRu( adminStatus.getDescriptionRu() );
        adminStatusDTO.setDescriptionEn( adminStatus.getDescriptionEn() );
        adminStatusDTO.setRemoteServicePoint( adminStatus.getRemoteServicePoint() );

        return adminStatusDTO;
    }

    /**
     * Same shape as the admin status conversion but keyed by OperatorStatusDTO.class, so one
     * object reached as both statuses would still get one DTO of each type.
     */
    protected OperatorStatusDTO operatorStatusToOperatorStatusDTO(OperatorStatus operatorStatus, CycleAvoidingMappingContext context) {
        OperatorStatusDTO target = context.getMappedInstance( operatorStatus, OperatorStatusDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( operatorStatus == null ) {
            return null;
        }

        OperatorStatusDTO operatorStatusDTO = new OperatorStatusDTO();

        context.storeMappedInstance( operatorStatus, operatorStatusDTO );

        operatorStatusDTO.setId( operatorStatus.getId() );
        operatorStatusDTO.setNameRu( operatorStatus.getNameRu() );
        operatorStatusDTO.setNameEn( operatorStatus.getNameEn() );
        operatorStatusDTO.setDescriptionRu( operatorStatus.getDescriptionRu() );
        operatorStatusDTO.setDescriptionEn( operatorStatus.getDescriptionEn() );
        operatorStatusDTO.setRemoteServicePoint( operatorStatus.getRemoteServicePoint() );

        return operatorStatusDTO;
    }

    /**
     * Leaf conversion reached from operation tree, care scheme, configuration package and
     * department. When several of those share one HandbooksKit object inside one context, they all
     * end up pointing at one HandbooksKitDTO.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO target = context.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        context.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Converts the tree and its handbooks kit. The kit lookup returns a DTO already made for the
     * department's own kit when both reference the same object.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext context) {
        OperationTreeDTO target = context.getMappedInstance( operationTree, OperationTreeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( operationTree == null ) {
            return null;
        }

        OperationTreeDTO operationTreeDTO = new OperationTreeDTO();

        context.storeMappedInstance( operationTree, operationTreeDTO );

        operationTreeDTO.setId( operationTree.getId() );
        operationTreeDTO.setNameRu( operationTree.getNameRu() );
        operationTreeDTO.setNameEn( operationTree.getNameEn() );
        operationTreeDTO.setNameCustomLanguage( operationTree.getNameCustomLanguage() );
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), context ) );

        return operationTreeDTO;
    }

    /**
     * Leaf conversion of id and the three name fields, reached only through
     * careSchemeToCareSchemeDTO in this class.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext context) {
        TicketTemplatesKitDTO target = context.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( ticketTemplatesKit == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();

        context.storeMappedInstance( ticketTemplatesKit, ticketTemplatesKitDTO );

        ticketTemplatesKitDTO.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Converts a care scheme with its handbooks kit and ticket templates kit. The two filled flags
     * are copied as stored, with no check against the kits.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext context) {
        CareSchemeDTO target = context.getMappedInstance( careScheme, CareSchemeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( careScheme == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();

        context.storeMappedInstance( careScheme, careSchemeDTO );

        careSchemeDTO.setId( careScheme.getId() );
        careSchemeDTO.setNameRu( careScheme.getNameRu() );
        careSchemeDTO.setNameEn( careScheme.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( careScheme.getNameCustomLanguage() );
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), context ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), context ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Leaf conversion of names plus the apply timestamp, reached only from
     * departmentToDepartmentDTO.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext context) {
        SettingsKitDTO target = context.getMappedInstance( settingsKit, SettingsKitDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( settingsKit == null ) {
            return null;
        }

        SettingsKitDTO settingsKitDTO = new SettingsKitDTO();

        context.storeMappedInstance( settingsKit, settingsKitDTO );

        settingsKitDTO.setId( settingsKit.getId() );
        settingsKitDTO.setNameRu( settingsKit.getNameRu() );
        settingsKitDTO.setNameEn( settingsKit.getNameEn() );
        settingsKitDTO.setNameCustomLanguage( settingsKit.getNameCustomLanguage() );
        settingsKitDTO.setApplyDateTime( settingsKit.getApplyDateTime() );

        return settingsKitDTO;
    }

    /**
     * Converts one weekday row, including a back reference to its schedule. Reached from the
     * schedule's own day list, that back reference finds the ScheduleDTO already registered by
     * scheduleToScheduleDTO, so the row points at the same parent DTO instead of converting the
     * schedule again.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeekDTO target = context.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDayOfWeek == null ) {
            return null;
        }

        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();

        context.storeMappedInstance( scheduleDayOfWeek, scheduleDayOfWeekDTO );

        scheduleDayOfWeekDTO.setId( scheduleDayOfWeek.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( scheduleDayOfWeek.getDayOfWeek() );
        // Trace for schedule S with days [D1, D2]: scheduleToScheduleDTO registers SDTO, then the
        // day list; D1 registers D1DTO, asks for S and gets SDTO back; D2 does the same; only
        // afterwards is SDTO.scheduleDays set. At this point the parent therefore still lacks its
        // lists, and it gains them once the outer call finishes.
        scheduleDayOfWeekDTO.setSchedule( scheduleToScheduleDTO( scheduleDayOfWeek.getSchedule(), context ) );
        scheduleDayOfWeekDTO.setWorking( scheduleDayOfWeek.getWorking() );
        scheduleDayOfWeekDTO.setStartTime( scheduleDayOfWeek.getStartTime() );
        scheduleDayOfWeekDTO.setEndTime( scheduleDayOfWeek.getEndTime() );
        scheduleDayOfWeekDTO.setLunch( scheduleDayOfWeek.getLunch() );
        scheduleDayOfWeekDTO.setLunchStartTime( scheduleDayOfWeek.getLunchStartTime() );
        scheduleDayOfWeekDTO.setLunchEndTime( scheduleDayOfWeek.getLunchEndTime() );

        return scheduleDayOfWeekDTO;
    }

    /**
     * The new ArrayList is registered under List.class, keyed by the source list, before any
     * element is converted, so an element whose graph returns to this same list gets the list
     * being filled. An empty source yields an empty registered list.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeekDTO> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
        }

        return list1;
    }

    /**
     * Converts one exclusion row: date, holiday flag, work and lunch times, and the same parent
     * back reference that weekday rows carry.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
        ScheduleExclusionDTO target = context.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleExclusion == null ) {
            return null;
        }

        ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();

        context.storeMappedInstance( scheduleExclusion, scheduleExclusionDTO );

        scheduleExclusionDTO.setId( scheduleExclusion.getId() );
        scheduleExclusionDTO.setDate( scheduleExclusion.getDate() );
        scheduleExclusionDTO.setSchedule( scheduleToScheduleDTO( scheduleExclusion.getSchedule(), context ) );
        scheduleExclusionDTO.setHoliday( scheduleExclusion.getHoliday() );
        scheduleExclusionDTO.setStartTime( scheduleExclusion.getStartTime() );
        scheduleExclusionDTO.setEndTime( scheduleExclusion.getEndTime() );
        scheduleExclusionDTO.setLunch( scheduleExclusion.getLunch() );
        scheduleExclusionDTO.setLunchStartTime( scheduleExclusion.getLunchStartTime() );
        scheduleExclusionDTO.setLunchEndTime( scheduleExclusion.getLunchEndTime() );

        return scheduleExclusionDTO;
    }

    /**
     * Same rule as the weekday list: register the new ArrayList before looping, then convert each
     * exclusion in source order.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusionDTO> list1 = new ArrayList<ScheduleExclusionDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleExclusion scheduleExclusion : list ) {
            list1.add( scheduleExclusionToScheduleExclusionDTO( scheduleExclusion, context ) );
        }

        return list1;
    }

    /**
     * Registers the ScheduleDTO before converting its two child lists, which lets each child's
     * schedule field resolve to this very DTO instead of recursing. Weekday rows are converted
     * before exclusions.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
        ScheduleDTO target = context.getMappedInstance( schedule, ScheduleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( schedule == null ) {
            return null;
        }

        ScheduleDTO scheduleDTO = new ScheduleDTO();

        context.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), context ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), context ) );

        return scheduleDTO;
    }

    /**
     * Leaf conversion of id and the two name fields only.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext context) {
        DispatchingSchemeDTO target = context.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();

        context.storeMappedInstance( dispatchingScheme, dispatchingSchemeDTO );

        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * Usage-list conversion, registered before its loop. Each usage converts its package, whose
     * own usage list comes back through here; distinct list objects each get their own DTO list,
     * while a list already in progress returns the registered one.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsageDTO> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsageDTO> list1 = new ArrayList<ConfigurationPackageUsageDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ConfigurationPackageUsage configurationPackageUsage : list ) {
            list1.add( configurationPackageUsageToConfigurationPackageUsageDTO( configurationPackageUsage, context ) );
        }

        return list1;
    }

    /**
     * Converts a package with its kits, tree, care scheme, creation time and usages. Trace:
     * department D has usage U for package P, and P's usages include U. D registers, its usage
     * list converts U, U registers, P registers, P's list reaches U again and gets the registered
     * UDTO, and U's department D returns the registered DTO.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext context) {
        ConfigurationPackageDTO target = context.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();

        context.storeMappedInstance( configurationPackage, configurationPackageDTO );

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( configurationPackage.getHandbooksKit(), context ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( configurationPackage.getOperationTree(), context ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( configurationPackage.getCareScheme(), context ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        configurationPackageDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(), context ) );

        return configurationPackageDTO;
    }

    /**
     * Converts a usage with its package and department. Both are looked up before being built, so
     * the back references traced in the package conversion end on DTOs already registered.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsageDTO target = context.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackageUsage == null ) {
            return null;
        }

        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();

        context.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );

        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( configurationPackageUsage.getConfigurationPackage(), context ) );
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(), context ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * Leaf conversion; code, base and dstShift are copied as stored, and the only caller here is
     * the region conversion.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext context) {
        TimezoneDTO target = context.getMappedInstance( timezone, TimezoneDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( timezone == null ) {
            return null;
        }

        TimezoneDTO timezoneDTO = new TimezoneDTO();

        context.storeMappedInstance( timezone, timezoneDTO );

        timezoneDTO.setId( timezone.getId() );
        timezoneDTO.setCode( timezone.getCode() );
        timezoneDTO.setBase( timezone.getBase() );
        timezoneDTO.setDstShift( timezone.getDstShift() );

        return timezoneDTO;
    }

    /**
     * Middle step of the city, region, timezone chain. The timezone lookup lets regions sharing
     * one Timezone object get one TimezoneDTO.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext context) {
        RegionDTO target = context.getMappedInstance( region, RegionDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( region == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();

        context.storeMappedInstance( region, regionDTO );

        regionDTO.setId( region.getId() );
        regionDTO.setNameRu( region.getNameRu() );
        regionDTO.setNameEn( region.getNameEn() );
        regionDTO.setNameCustomLanguage( region.getNameCustomLanguage() );
        regionDTO.setTimezone( timezoneToTimezoneDTO( region.getTimezone(), context ) );

        return regionDTO;
    }

    /**
     * Converts the city and, through it, the region and timezone. It is reached from
     * departmentToDepartmentDTO only.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext context) {
        CityDTO target = context.getMappedInstance( city, CityDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( city == null ) {
            return null;
        }

        CityDTO cityDTO = new CityDTO();

        context.storeMappedInstance( city, cityDTO );

        cityDTO.setId( city.getId() );
        cityDTO.setNameRu( city.getNameRu() );
        cityDTO.setNameEn( city.getNameEn() );
        cityDTO.setNameCustomLanguage( city.getNameCustomLanguage() );
        cityDTO.setRegion( regionToRegionDTO( city.getRegion(), context ) );

        return cityDTO;
    }

    /**
     * Context-aware language conversion used both for the user's own language and for each
     * department's language, so a user and a department sharing one Language object get one
     * LanguageDTO.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext context) {
        LanguageDTO target = context.getMappedInstance( language, LanguageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( language == null ) {
            return null;
        }

        LanguageDTO languageDTO = new LanguageDTO();

        context.storeMappedInstance( language, languageDTO );

        languageDTO.setId( language.getId() );
        languageDTO.setCode( language.getCode() );
        languageDTO.setNameRu( language.getNameRu() );
        languageDTO.setNameEn( language.getNameEn() );
        languageDTO.setNameOrigin( language.getNameOrigin() );

        return languageDTO;
    }

    /**
     * The widest conversion: a department pulls its parent, kits, operation tree, care scheme,
     * settings kit, schedule, dispatching scheme, package usages, city and language. The parent is
     * converted recursively, so call depth grows with the parent chain: A with parent B with
     * parent null registers A, then B, then stops on null.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext context) {
        DepartmentDTO target = context.getMappedInstance( department, DepartmentDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        // Registering before the parent is converted means a parent chain that loops back, or a
        // package usage pointing at this department, receives this DTO instead of recursing.
        context.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // The parent is converted before the remaining fields, so when this call returns the
        // parent's whole subtree is filled while this DTO still lacks address, kits and the rest.
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), context ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(), context ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(), context ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(), context ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(), context ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), context ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme(), context ) );
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), context ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), context ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), context ) );

        return departmentDTO;
    }

    /**
     * Converts a workplace with its full department through the deep department helper, so a
     * workplace alone can pull in the whole department graph.
     */
    protected WorkplaceDTO workplaceToWorkplaceDTO(Workplace workplace, CycleAvoidingMappingContext context) {
        WorkplaceDTO target = context.getMappedInstance( workplace, WorkplaceDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( workplace == null ) {
            return null;
        }

        WorkplaceDTO workplaceDTO = new WorkplaceDTO();

        context.storeMappedInstance( workplace, workplaceDTO );

        workplaceDTO.setId( workplace.getId() );
        workplaceDTO.setNameRu( workplace.getNameRu() );
        workplaceDTO.setNameEn( workplace.getNameEn() );
        workplaceDTO.setNameCustomLanguage( workplace.getNameCustomLanguage() );
        workplaceDTO.setDepartment( departmentToDepartmentDTO( workplace.getDepartment(), context ) );

        return workplaceDTO;
    }

    /**
     * Leaf conversion of id, names and descriptions, reached only through roleToRoleDTO.
     */
    protected AccessGroupDTO accessGroupToAccessGroupDTO(AccessGroup accessGroup, CycleAvoidingMappingContext context) {
        AccessGroupDTO target = context.getMappedInstance( accessGroup, AccessGroupDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( accessGroup == null ) {
            return null;
        }

        AccessGroupDTO accessGroupDTO = new AccessGroupDTO();

        context.storeMappedInstance( accessGroup, accessGroupDTO );

        accessGroupDTO.setId( accessGroup.getId() );
        accessGroupDTO.setNameRu( accessGroup.getNameRu() );
        accessGroupDTO.setNameEn( accessGroup.getNameEn() );
        accessGroupDTO.setDescriptionRu( accessGroup.getDescriptionRu() );
        accessGroupDTO.setDescriptionEn( accessGroup.getDescriptionEn() );

        return accessGroupDTO;
    }

    /**
     * Converts a role with its access group and the EDITABLE flag. A Role object reached twice in
     * one context, such as the authorization role that also sits in the role set, maps to one
     * RoleDTO.
     */
    protected RoleDTO roleToRoleDTO(Role role, CycleAvoidingMappingContext context) {
        RoleDTO target = context.getMappedInstance( role, RoleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( role == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        context.storeMappedInstance( role, roleDTO );

        roleDTO.setId( role.getId() );
        roleDTO.setNameRu( role.getNameRu() );
        roleDTO.setNameEn( role.getNameEn() );
        roleDTO.setNameCustomLanguage( role.getNameCustomLanguage() );
        roleDTO.setAccessGroup( accessGroupToAccessGroupDTO( role.getAccessGroup(), context ) );
        roleDTO.setEDITABLE( role.getEDITABLE() );

        return roleDTO;
    }

    /**
     * Set-to-list conversion keyed in the context by the source set under List.class. The list is
     * registered before the loop and filled in the set's iteration order, one entry per element.
     */
    protected List<RoleDTO> roleSetToRoleDTOList(Set<Role> set, CycleAvoidingMappingContext context) {
        List<RoleDTO> target = context.getMappedInstance( set, List.class );
        if ( target != null ) {
            return target;
        }

        if ( set == null ) {
            return null;
        }

        List<RoleDTO> list = new ArrayList<RoleDTO>( set.size() );
        context.storeMappedInstance( set, list );

        for ( Role role : set ) {
            list.add( roleToRoleDTO( role, context ) );
        }

        return list;
    }

    /**
     * Reverse of adminStatusToAdminStatusDTO, field for field; the entity is cached under
     * AdminStatus.class.
     */
    protected AdminStatus adminStatusDTOToAdminStatus(AdminStatusDTO adminStatusDTO, CycleAvoidingMappingContext context) {
        AdminStatus target = context.getMappedInstance( adminStatusDTO, AdminStatus.class );
        if ( target != null ) {
            return target;
        }

        if ( adminStatusDTO == null ) {
            return null;
        }

        AdminStatus adminStatus = new AdminStatus();

        context.storeMappedInstance( adminStatusDTO, adminStatus );

        adminStatus.setId( adminStatusDTO.getId() );
        adminStatus.setNameRu( adminStatusDTO.getNameRu() );
        adminStatus.setNameEn( adminStatusDTO.getNameEn() );
        adminStatus.setDescriptionRu( adminStatusDTO.getDescriptionRu() );
        adminStatus.setDescriptionEn( adminStatusDTO.getDescriptionEn() );
        adminStatus.setRemoteServicePoint( adminStatusDTO.getRemoteServicePoint() );

        return adminStatus;
    }

    /**
     * Reverse of operatorStatusToOperatorStatusDTO, field for field, cached under
     * OperatorStatus.class.
     */
    protected OperatorStatus operatorStatusDTOToOperatorStatus(OperatorStatusDTO operatorStatusDTO, CycleAvoidingMappingContext context) {
        OperatorStatus target = context.getMappedInstance( operatorStatusDTO, OperatorStatus.class );
        if ( target != null ) {
            return target;
        }

        if ( operatorStatusDTO == null ) {
            return null;
        }

        OperatorStatus operatorStatus = new OperatorStatus();

        context.storeMappedInstance( operatorStatusDTO, operatorStatus );

        operatorStatus.setId( operatorStatusDTO.getId() );
        operatorStatus.setNameRu( operatorStatusDTO.getNameRu() );
        operatorStatus.setNameEn( operatorStatusDTO.getNameEn() );
        operatorStatus.setDescriptionRu( operatorStatusDTO.getDescriptionRu() );
        operatorStatus.setDescriptionEn( operatorStatusDTO.getDescriptionEn() );
        operatorStatus.setRemoteServicePoint( operatorStatusDTO.getRemoteServicePoint() );

        return operatorStatus;
    }

    /**
     * Builds a HandbooksKit entity from its DTO; all four fields are copied and there are no
     * nested objects.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit target = context.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( target != null ) {
            return target;
        }

        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();

        context.storeMappedInstance( handbooksKitDTO, handbooksKit );

        handbooksKit.setId( handbooksKitDTO.getId() );
        handbooksKit.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit;
    }

    /**
     * Rebuilds a tree entity and its handbooks kit. A kit DTO shared with the department resolves
     * to one HandbooksKit entity.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext context) {
        OperationTree target = context.getMappedInstance( operationTreeDTO, OperationTree.class );
        if ( target != null ) {
            return target;
        }

        if ( operationTreeDTO == null ) {
            return null;
        }

        OperationTree operationTree = new OperationTree();

        context.storeMappedInstance( operationTreeDTO, operationTree );

        operationTree.setId( operationTreeDTO.getId() );
        operationTree.setNameRu( operationTreeDTO.getNameRu() );
        operationTree.setNameEn( operationTreeDTO.getNameEn() );
        operationTree.setNameCustomLanguage( operationTreeDTO.getNameCustomLanguage() );
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(), context ) );

        return operationTree;
    }

    /**
     * Reverse leaf conversion of id and the three name fields.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext context) {
        TicketTemplatesKit target = context.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( target != null ) {
            return target;
        }

        if ( ticketTemplatesKitDTO == null ) {
            return null;
        }

        TicketTemplatesKit ticketTemplatesKit = new TicketTemplatesKit();

        context.storeMappedInstance( ticketTemplatesKitDTO, ticketTemplatesKit );

        ticketTemplatesKit.setId( ticketTemplatesKitDTO.getId() );
        ticketTemplatesKit.setNameRu( ticketTemplatesKitDTO.getNameRu() );
        ticketTemplatesKit.setNameEn( ticketTemplatesKitDTO.getNameEn() );
        ticketTemplatesKit.setNameCustomLanguage( ticketTemplatesKitDTO.getNameCustomLanguage() );

        return ticketTemplatesKit;
    }

    /**
     * Rebuilds a care scheme with both kits; the filled flags pass through unchanged.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext context) {
        CareScheme target = context.getMappedInstance( careSchemeDTO, CareScheme.class );
        if ( target != null ) {
            return target;
        }

        if ( careSchemeDTO == null ) {
            return null;
        }

        CareScheme careScheme = new CareScheme();

        context.storeMappedInstance( careSchemeDTO, careScheme );

        careScheme.setId( careSchemeDTO.getId() );
        careScheme.setNameRu( careSchemeDTO.getNameRu() );
        careScheme.setNameEn( careSchemeDTO.getNameEn() );
        careScheme.setNameCustomLanguage( careSchemeDTO.getNameCustomLanguage() );
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( careSchemeDTO.getHandbooksKit(), context ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( careSchemeDTO.getTicketTemplatesKit(), context ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );

        return careScheme;
    }

    /**
     * Reverse of settingsKitToSettingsKitDTO, including the apply timestamp.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext context) {
        SettingsKit target = context.getMappedInstance( settingsKitDTO, SettingsKit.class );
        if ( target != null ) {
            return target;
        }

        if ( settingsKitDTO == null ) {
            return null;
        }

        SettingsKit settingsKit = new SettingsKit();

        context.storeMappedInstance( settingsKitDTO, settingsKit );

        settingsKit.setId( settingsKitDTO.getId() );
        settingsKit.setNameRu( settingsKitDTO.getNameRu() );
        settingsKit.setNameEn( settingsKitDTO.getNameEn() );
        settingsKit.setNameCustomLanguage( settingsKitDTO.getNameCustomLanguage() );
        settingsKit.setApplyDateTime( settingsKitDTO.getApplyDateTime() );

        return settingsKit;
    }

    /**
     * Rebuilds one weekday row. When reached through the schedule's own list, its schedule back
     * reference meets the Schedule entity already registered by scheduleDTOToSchedule.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek target = context.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDayOfWeekDTO == null ) {
            return null;
        }

        ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();

        context.storeMappedInstance( scheduleDayOfWeekDTO, scheduleDayOfWeek );

        scheduleDayOfWeek.setId( scheduleDayOfWeekDTO.getId() );
        scheduleDayOfWeek.setDayOfWeek( scheduleDayOfWeekDTO.getDayOfWeek() );
        scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( scheduleDayOfWeekDTO.getSchedule(), context ) );
        scheduleDayOfWeek.setWorking( scheduleDayOfWeekDTO.getWorking() );
        scheduleDayOfWeek.setStartTime( scheduleDayOfWeekDTO.getStartTime() );
        scheduleDayOfWeek.setEndTime( scheduleDayOfWeekDTO.getEndTime() );
        scheduleDayOfWeek.setLunch( scheduleDayOfWeekDTO.getLunch() );
        scheduleDayOfWeek.setLunchStartTime( scheduleDayOfWeekDTO.getLunchStartTime() );
        scheduleDayOfWeek.setLunchEndTime( scheduleDayOfWeekDTO.getLunchEndTime() );

        return scheduleDayOfWeek;
    }

    /**
     * Entity list for weekday rows, registered under List.class and keyed by the DTO list before
     * any element is converted.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeek> list1 = new ArrayList<ScheduleDayOfWeek>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list ) {
            list1.add( scheduleDayOfWeekDTOToScheduleDayOfWeek( scheduleDayOfWeekDTO, context ) );
        }

        return list1;
    }

    /**
     * Rebuilds one exclusion row with its parent schedule reference, copying date, holiday flag
     * and times.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
        ScheduleExclusion target = context.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleExclusionDTO == null ) {
            return null;
        }

        ScheduleExclusion scheduleExclusion = new ScheduleExclusion();

        context.storeMappedInstance( scheduleExclusionDTO, scheduleExclusion );

        scheduleExclusion.setId( scheduleExclusionDTO.getId() );
        scheduleExclusion.setDate( scheduleExclusionDTO.getDate() );
        scheduleExclusion.setSchedule( scheduleDTOToSchedule( scheduleExclusionDTO.getSchedule(), context ) );
        scheduleExclusion.setHoliday( scheduleExclusionDTO.getHoliday() );
        scheduleExclusion.setStartTime( scheduleExclusionDTO.getStartTime() );
        scheduleExclusion.setEndTime( scheduleExclusionDTO.getEndTime() );
        scheduleExclusion.setLunch( scheduleExclusionDTO.getLunch() );
        scheduleExclusion.setLunchStartTime( scheduleExclusionDTO.getLunchStartTime() );
        scheduleExclusion.setLunchEndTime( scheduleExclusionDTO.getLunchEndTime() );

        return scheduleExclusion;
    }

    /**
     * Entity list for exclusions, with the same registration rule as the weekday list.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusion> list1 = new ArrayList<ScheduleExclusion>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleExclusionDTO scheduleExclusionDTO : list ) {
            list1.add( scheduleExclusionDTOToScheduleExclusion( scheduleExclusionDTO, context ) );
        }

        return list1;
    }

    /**
     * Registers the Schedule before both child lists so that each child's schedule field points to
     * this entity. Weekday rows are rebuilt before exclusions.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
        Schedule target = context.getMappedInstance( scheduleDTO, Schedule.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDTO == null ) {
            return null;
        }

        Schedule schedule = new Schedule();

        context.storeMappedInstance( scheduleDTO, schedule );

        schedule.setId( scheduleDTO.getId() );
        schedule.setNameRu( scheduleDTO.getNameRu() );
        schedule.setNameEn( scheduleDTO.getNameEn() );
        schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), context ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), context ) );

        return schedule;
    }

    /**
     * Reverse leaf conversion of id and the two names.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext context) {
        DispatchingScheme target = context.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
        if ( target != null ) {
            return target;
        }

        if ( dispatchingSchemeDTO == null ) {
            return null;
        }

        DispatchingScheme dispatchingScheme = new DispatchingScheme();

        context.storeMappedInstance( dispatchingSchemeDTO, dispatchingScheme );

        dispatchingScheme.setId( dispatchingSchemeDTO.getId() );
        dispatchingScheme.setNameRu( dispatchingSchemeDTO.getNameRu() );
        dispatchingScheme.setNameEn( dispatchingSchemeDTO.getNameEn() );

        return dispatchingScheme;
    }

    /**
     * Reverse of timezoneToTimezoneDTO; code, base and dstShift pass through unchanged.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext context) {
        Timezone target = context.getMappedInstance( timezoneDTO, Timezone.class );
        if ( target != null ) {
            return target;
        }

        if ( timezoneDTO == null ) {
            return null;
        }

        Timezone timezone = new Timezone();

        context.storeMappedInstance( timezoneDTO, timezone );

        timezone.setId( timezoneDTO.getId() );
        timezone.setCode( timezoneDTO.getCode() );
        timezone.setBase( timezoneDTO.getBase() );
        timezone.setDstShift( timezoneDTO.getDstShift() );

        return timezone;
    }

    /**
     * Rebuilds a region and its timezone; a TimezoneDTO shared by several regions becomes one
     * Timezone.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext context) {
        Region target = context.getMappedInstance( regionDTO, Region.class );
        if ( target != null ) {
            return target;
        }

        if ( regionDTO == null ) {
            return null;
        }

        Region region = new Region();

        context.storeMappedInstance( regionDTO, region );

        region.setId( regionDTO.getId() );
        region.setNameRu( regionDTO.getNameRu() );
        region.setNameEn( regionDTO.getNameEn() );
        region.setNameCustomLanguage( regionDTO.getNameCustomLanguage() );
        region.setTimezone( timezoneDTOToTimezone( regionDTO.getTimezone(), context ) );

        return region;
    }

    /**
     * Rebuilds a city, its region and the region's timezone.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext context) {
        City target = context.getMappedInstance( cityDTO, City.class );
        if ( target != null ) {
            return target;
        }

        if ( cityDTO == null ) {
            return null;
        }

        City city = new City();

        context.storeMappedInstance( cityDTO, city );

        city.setId( cityDTO.getId() );
        city.setNameRu( cityDTO.getNameRu() );
        city.setNameEn( cityDTO.getNameEn() );
        city.setNameCustomLanguage( cityDTO.getNameCustomLanguage() );
        city.setRegion( regionDTOToRegion( cityDTO.getRegion(), context ) );

        return city;
    }

    /**
     * Rebuilds a language entity. The same LanguageDTO object referenced by user and department
     * yields one Language.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext context) {
        Language target = context.getMappedInstance( languageDTO, Language.class );
        if ( target != null ) {
            return target;
        }

        if ( languageDTO == null ) {
            return null;
        }

        Language language = new Language();

        context.storeMappedInstance( languageDTO, language );

        language.setId( languageDTO.getId() );
        language.setCode( languageDTO.getCode() );
        language.setNameRu( languageDTO.getNameRu() );
        language.setNameEn( languageDTO.getNameEn() );
        language.setNameOrigin( languageDTO.getNameOrigin() );

        return language;
    }

    /**
     * Entity list of usages, registered before the loop, so when a package and a department hold
     * the same DTO list object both receive one entity list.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsage> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsage> list1 = new ArrayList<ConfigurationPackageUsage>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : list ) {
            list1.add( configurationPackageUsageDTOToConfigurationPackageUsage( configurationPackageUsageDTO, context ) );
        }

        return list1;
    }

    /**
     * Rebuilds a package with kits, tree, care scheme, creation time and usages. Usage back
     * references end on entities already registered, in the same way as in the DTO direction.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackage target = context.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackageDTO == null ) {
            return null;
        }

        ConfigurationPackage configurationPackage = new ConfigurationPackage();

        context.storeMappedInstance( configurationPackageDTO, configurationPackage );

        configurationPackage.setId( configurationPackageDTO.getId() );
        configurationPackage.setNameRu( configurationPackageDTO.getNameRu() );
        configurationPackage.setNameEn( configurationPackageDTO.getNameEn() );
        configurationPackage.setNameCustomLanguage( configurationPackageDTO.getNameCustomLanguage() );
        configurationPackage.setHandbooksKit( handbooksKitDTOToHandbooksKit( configurationPackageDTO.getHandbooksKit(), context ) );
        configurationPackage.setOperationTree( operationTreeDTOToOperationTree( configurationPackageDTO.getOperationTree(), context ) );
        configurationPackage.setCareScheme( careSchemeDTOToCareScheme( configurationPackageDTO.getCareScheme(), context ) );
        configurationPackage.setCreateDateTime( configurationPackageDTO.getCreateDateTime() );
        configurationPackage.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( configurationPackageDTO.getConfigurationPackageUsages(), context ) );

        return configurationPackage;
    }

    /**
     * Rebuilds a usage with its package and department; both lookups can return entities still in
     * progress further up the stack.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsage target = context.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackageUsageDTO == null ) {
            return null;
        }

        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();

        context.storeMappedInstance( configurationPackageUsageDTO, configurationPackageUsage );

        configurationPackageUsage.setId( configurationPackageUsageDTO.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage( configurationPackageUsageDTO.getConfigurationPackage(), context ) );
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(), context ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * Deepest reverse conversion. Unlike the DTO direction, the usages are set last, after city
     * and language. The parent is rebuilt recursively before the other fields.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext context) {
        Department target = context.getMappedInstance( departmentDTO, Department.class );
        if ( target != null ) {
            return target;
        }

        if ( departmentDTO == null ) {
            return null;
        }

        Department department = new Department();

        context.storeMappedInstance( departmentDTO, department );

        department.setId( departmentDTO.getId() );
        department.setNameRu( departmentDTO.getNameRu() );
        department.setNameEn( departmentDTO.getNameEn() );
        department.setNameCustomLanguage( departmentDTO.getNameCustomLanguage() );
        department.setVisibleInPreRegistration( departmentDTO.getVisibleInPreRegistration() );
        // Each level of the parent chain registers itself before descending, so a DTO chain that
        // loops back stops at the registered entity.
        department.setParent( departmentDTOToDepartment( departmentDTO.getParent(), context ) );
        department.setAddress( departmentDTO.getAddress() );
        department.setPhone( departmentDTO.getPhone() );
        department.setHead( departmentDTO.getHead() );
        department.setRemoteServicePoint( departmentDTO.getRemoteServicePoint() );
        department.setHandbooksKit( handbooksKitDTOToHandbooksKit( departmentDTO.getHandbooksKit(), context ) );
        department.setOperationTree( operationTreeDTOToOperationTree( departmentDTO.getOperationTree(), context ) );
        department.setCareScheme( careSchemeDTOToCareScheme( departmentDTO.getCareScheme(), context ) );
        department.setSettingsKit( settingsKitDTOToSettingsKit( departmentDTO.getSettingsKit(), context ) );
        department.setSchedule( scheduleDTOToSchedule( departmentDTO.getSchedule(), context ) );
        department.setCurrentDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( departmentDTO.getCurrentDispatchingScheme(), context ) );
        department.setCity( cityDTOToCity( departmentDTO.getCity(), context ) );
        department.setLanguage( languageDTOToLanguage( departmentDTO.getLanguage(), context ) );
        department.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(), context ) );

        return department;
    }

    /**
     * Rebuilds a workplace and its full department through departmentDTOToDepartment.
     */
    protected Workplace workplaceDTOToWorkplace(WorkplaceDTO workplaceDTO, CycleAvoidingMappingContext context) {
        Workplace target = context.getMappedInstance( workplaceDTO, Workplace.class );
        if ( target != null ) {
            return target;
        }

        if ( workplaceDTO == null ) {
            return null;
        }

        Workplace workplace = new Workplace();

        context.storeMappedInstance( workplaceDTO, workplace );

        workplace.setId( workplaceDTO.getId() );
        workplace.setNameRu( workplaceDTO.getNameRu() );
        workplace.setNameEn( workplaceDTO.getNameEn() );
        workplace.setNameCustomLanguage( workplaceDTO.getNameCustomLanguage() );
        workplace.setDepartment( departmentDTOToDepartment( workplaceDTO.getDepartment(), context ) );

        return workplace;
    }

    /**
     * Reverse leaf conversion of id, names and descriptions.
     */
    protected AccessGroup accessGroupDTOToAccessGroup(AccessGroupDTO accessGroupDTO, CycleAvoidingMappingContext context) {
        AccessGroup target = context.getMappedInstance( accessGroupDTO, AccessGroup.class );
        if ( target != null ) {
            return target;
        }

        if ( accessGroupDTO == null ) {
            return null;
        }

        AccessGroup accessGroup = new AccessGroup();

        context.storeMappedInstance( accessGroupDTO, accessGroup );

        accessGroup.setId( accessGroupDTO.getId() );
        accessGroup.setNameRu( accessGroupDTO.getNameRu() );
        accessGroup.setNameEn( accessGroupDTO.getNameEn() );
        accessGroup.setDescriptionRu( accessGroupDTO.getDescriptionRu() );
        accessGroup.setDescriptionEn( accessGroupDTO.getDescriptionEn() );

        return accessGroup;
    }

    /**
     * Rebuilds a role with its access group and EDITABLE flag. A RoleDTO object used both as
     * authorization role and inside the role list becomes one Role.
     */
    protected Role roleDTOToRole(RoleDTO roleDTO, CycleAvoidingMappingContext context) {
        Role target = context.getMappedInstance( roleDTO, Role.class );
        if ( target != null ) {
            return target;
        }

        if ( roleDTO == null ) {
            return null;
        }

        Role role = new Role();

        context.storeMappedInstance( roleDTO, role );

        role.setId( roleDTO.getId() );
        role.setNameRu( roleDTO.getNameRu() );
        role.setNameEn( roleDTO.getNameEn() );
        role.setNameCustomLanguage( roleDTO.getNameCustomLanguage() );
        role.setAccessGroup( accessGroupDTOToAccessGroup( roleDTO.getAccessGroup(), context ) );
        role.setEDITABLE( roleDTO.getEDITABLE() );

        return role;
    }

    /**
     * A Set keeps a single entry for roles that Role's equals treats as the same, so the entity's
     * role count can fall below the list length. The set is registered under Set.class, keyed by
     * the DTO list, before the loop.
     */
    protected Set<Role> roleDTOListToRoleSet(List<RoleDTO> list, CycleAvoidingMappingContext context) {
        Set<Role> target = context.getMappedInstance( list, Set.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        // The capacity is max(size / 0.75 + 1, 16): 3 roles give max(5, 16) = 16, and 24 roles
        // give max(33, 16) = 33, so the set holds all roles without resizing under HashSet's
        // default 0.75 load factor.
        Set<Role> set = new HashSet<Role>( Math.max( (int) ( list.size() / .75f ) + 1, 16 ) );
        context.storeMappedInstance( list, set );

        for ( RoleDTO roleDTO : list ) {
            set.add( roleDTOToRole( roleDTO, context ) );
        }

        return set;
    }

    /**
     * Context-free access group copy used by roleToRoleDTO1. Each call makes a new DTO, even for a
     * group that repeats.
     */
    protected AccessGroupDTO accessGroupToAccessGroupDTO1(AccessGroup accessGroup) {
        if ( accessGroup == null ) {
            return null;
        }

        AccessGroupDTO accessGroupDTO = new AccessGroupDTO();

        accessGroupDTO.setId( accessGroup.getId() );
        accessGroupDTO.setNameRu( accessGroup.getNameRu() );
        accessGroupDTO.setNameEn( accessGroup.getNameEn() );
        accessGroupDTO.setDescriptionRu( accessGroup.getDescriptionRu() );
        accessGroupDTO.setDescriptionEn( accessGroup.getDescriptionEn() );

        return accessGroupDTO;
    }

    /**
     * Context-free role copy with its access group, used by every projection that carries roles.
     * Two references to one Role here become two separate RoleDTOs.
     */
    protected RoleDTO roleToRoleDTO1(Role role) {
        if ( role == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        roleDTO.setId( role.getId() );
        roleDTO.setNameRu( role.getNameRu() );
        roleDTO.setNameEn( role.getNameEn() );
        roleDTO.setNameCustomLanguage( role.getNameCustomLanguage() );
        roleDTO.setAccessGroup( accessGroupToAccessGroupDTO1( role.getAccessGroup() ) );
        roleDTO.setEDITABLE( role.getEDITABLE() );

        return roleDTO;
    }

    /**
     * Context-free language copy used by toDTOForEdit and toDTOForOperatorControl.
     */
    protected LanguageDTO languageToLanguageDTO1(Language language) {
        if ( language == null ) {
            return null;
        }

        LanguageDTO languageDTO = new LanguageDTO();

        languageDTO.setId( language.getId() );
        languageDTO.setCode( language.getCode() );
        languageDTO.setNameRu( language.getNameRu() );
        languageDTO.setNameEn( language.getNameEn() );
        languageDTO.setNameOrigin( language.getNameOrigin() );

        return languageDTO;
    }

    /**
     * Role set to list for toDTOForEdit and toDTOForOperatorControl. A null set returns null, an
     * empty set gives an empty list, and order follows the set's iteration.
     */
    protected List<RoleDTO> roleSetToRoleDTOList1(Set<Role> set) {
        if ( set == null ) {
            return null;
        }

        List<RoleDTO> list = new ArrayList<RoleDTO>( set.size() );
        for ( Role role : set ) {
            list.add( roleToRoleDTO1( role ) );
        }

        return list;
    }

    /**
     * Same loop as roleSetToRoleDTOList1; toDTOForMainMenu and toDTOForUserList call this one.
     */
    protected List<RoleDTO> roleSetToRoleDTOList2(Set<Role> set) {
        if ( set == null ) {
            return null;
        }

        List<RoleDTO> list = new ArrayList<RoleDTO>( set.size() );
        for ( Role role : set ) {
            list.add( roleToRoleDTO1( role ) );
        }

        return list;
    }

    /**
     * Context-free admin status copy for toDTOForVocQueue, with the same six fields as the context
     * version.
     */
    protected AdminStatusDTO adminStatusToAdminStatusDTO1(AdminStatus adminStatus) {
        if ( adminStatus == null ) {
            return null;
        }

        AdminStatusDTO adminStatusDTO = new AdminStatusDTO();

        adminStatusDTO.setId( adminStatus.getId() );
        adminStatusDTO.setNameRu( adminStatus.getNameRu() );
        adminStatusDTO.setNameEn( adminStatus.getNameEn() );
        adminStatusDTO.setDescriptionRu( adminStatus.getDescriptionRu() );
        adminStatusDTO.setDescriptionEn( adminStatus.getDescriptionEn() );
        adminStatusDTO.setRemoteServicePoint( adminStatus.getRemoteServicePoint() );

        return adminStatusDTO;
    }

    /**
     * Context-free operator status copy for toDTOForVocQueue, mirroring the admin status copy
     * above.
     */
    protected OperatorStatusDTO operatorStatusToOperatorStatusDTO1(OperatorStatus operatorStatus) {
        if ( operatorStatus == null ) {
            return null;
        }

        OperatorStatusDTO operatorStatusDTO = new OperatorStatusDTO();

        operatorStatusDTO.setId( operatorStatus.getId() );
        operatorStatusDTO.setNameRu( operatorStatus.getNameRu() );
        operatorStatusDTO.setNameEn( operatorStatus.getNameEn() );
        operatorStatusDTO.setDescriptionRu( operatorStatus.getDescriptionRu() );
        operatorStatusDTO.setDescriptionEn( operatorStatus.getDescriptionEn() );
        operatorStatusDTO.setRemoteServicePoint( operatorStatus.getRemoteServicePoint() );

        return operatorStatusDTO;
    }
}
