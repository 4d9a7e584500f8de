/*
 * Turns a login into Spring Security UserDetails. A stored user is tried first. A numeric login
 * with no stored user is looked up as a device, and any other unknown login maps to a shared
 * ticketKiosk identity. Device and ticketKiosk identities get the configured kiosk secret as their
 * password. Every result has no authorities and is never expired, locked or disabled.
 */
package q5.auth.security;

import java.util.Collections;

import lombok.RequiredArgsConstructor;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import q5.dto.DeviceDTO;
import q5.dto.UserDTO;
import q5.service.CentralSettingService;
import q5.service.DeviceService;
import q5.service.UserService;

@Service
@RequiredArgsConstructor
public class MyUserDetailsService implements UserDetailsService {
    private final CentralSettingService centralSettingService;
    private final DeviceService deviceService;
    private final UserService userService;

    @Value("${ticket-kiosk.secret-key}")
    private String keyTicketKiosk;

    /**
     * True when the login parses as a long, so "42" and "-7" pass, while "", "4.2" and values
     * beyond the long range do not.
     */
    private boolean isNumeric(String login) {
        if ( login == null ) return false;
        try {
            Long.parseLong(login);
        } catch( NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    @Override
    @Nullable
    public UserDetails loadUserByUsername(String login) throws UsernameNotFoundException {
        UserDTO findUser = userService.findByLogin(login);
        if (findUser == null && isNumeric(login)) {
            try {
                // The device id fills all four identity fields of the built user. An
                // IllegalStateException from the lookup is reported as UsernameNotFoundException.
                DeviceDTO deviceDTO = deviceService.findById(Long.parseLong(login));
                findUser = new UserDTO(
                        deviceDTO.getId().toString(),
                        deviceDTO.getId().toString(),
                        deviceDTO.getId().toString(),
                        deviceDTO.getId().toString(),
                        keyTicketKiosk,
                        centralSettingService.getDefaultVisitorInterfaceLanguage());
            }catch (IllegalStateException exception){
                throw new UsernameNotFoundException("User '" + login + "' not found.");
            }
        } else if (findUser == null) {
            findUser = new UserDTO(
                    "ticketKiosk",
                    "ticketKiosk",
                    "ticketKiosk",
                    "ticketKiosk",
                    keyTicketKiosk,
                    centralSettingService.getDefaultVisitorInterfaceLanguage());
            // The username is rewritten, so the resulting UserDetails is named ticketKiosk rather
            // than the login that was supplied.
            login = "ticketKiosk";
        }
        final UserDTO userDTO = findUser;
        if(userDTO == null)
            throw new UsernameNotFoundException("User '" + login + "' not found.");
        return User.withUsername(login)
                .password(userDTO.getPassword())
                .authorities(Collections.emptyList())
                .accountExpired(false)
                .accountLocked(false)
                .credentialsExpired(false)
                .disabled(false)
                .build();
    }
}
