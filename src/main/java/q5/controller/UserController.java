/*
 * Handles user administration over REST under user. It creates users, with or without a separately
 * uploaded photo, looks them up by id, login or operation, deletes them and returns a map of
 * current languages for a user. Passwords arrive Base64-encoded, are decoded and are then hashed
 * with the injected PasswordEncoder, so UserService receives the encoded form. Create and delete
 * calls also pass the current user, which AuthUserService resolves from the request.
 */
package q5.controller;

import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.apache.commons.io.FilenameUtils;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import q5.annotation.CentralAdministrator;
import q5.auth.service.AuthUserService;
import q5.dto.UserDTO;
import q5.service.UserService;

@RestController
@AllArgsConstructor
@RequestMapping("user")
public class UserController {
    private final PasswordEncoder passwordEncoder;

    private final AuthUserService authUserService;

    private final UserService userService;

    /**
     * Expects the password field to be Base64 text. The decoded bytes become a String in the
     * platform default charset, and that String is replaced by the encoder's hash before create.
     */
    @PostMapping("/add")
    @CentralAdministrator
    public UserDTO addUser(HttpServletRequest httpServletRequest, @RequestBody UserDTO userDTO) {
        String password = new String(Base64.getDecoder().decode(userDTO.getPassword()));
        userDTO.setPassword(passwordEncoder.encode(password));
        return userService.create(userDTO, authUserService.getCurrentUser(httpServletRequest));
    }

    @PostMapping(value = "/addUserAndSeparatePhoto", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @CentralAdministrator
    public UserDTO addUserAndSeparatePhoto(HttpServletRequest httpServletRequest,
                                    @RequestPart("user") UserDTO userDTO,
                                    @RequestParam(value = "photo", required = false) MultipartFile file,
                                    Boolean deleteIcon
                                    ) throws IOException {
        // Stays false for new users (no id) and when no password was sent. Validation is told the
        // password changed only when an existing user's stored password does not match the decoded
        // one.
        boolean isPasswordChanged = false;
        if (userDTO.getPassword() != null) {
            String password = new String(Base64.getDecoder().decode(userDTO.getPassword()));
            userDTO.setPassword(passwordEncoder.encode(password));
            if (userDTO.getId() != null) {
                UserDTO userDTO1 = userService.findById(userDTO.getId());
                // Passes the raw decoded password, not the freshly encoded value, because matches
                // takes the raw text first and the stored encoded value second.
                isPasswordChanged = !passwordEncoder.matches(password, userDTO1.getPassword());
            }
        }
        // The photo is replaced only when a file with a non-empty original name is uploaded;
        // otherwise the DTO keeps whatever photo fields the client sent. The extension comes from
        // the name, so photo.png gives png.
        if (file != null && !file.getOriginalFilename().isEmpty()) {
            userDTO.setPhoto(file.getBytes());
            String extension = FilenameUtils.getExtension(file.getOriginalFilename());
            userDTO.setPhotoFileType(extension);
        }
        // Validation runs after the password and photo are set on the DTO and before create.
        // create also receives deleteIcon, which binds from an optional request parameter and may
        // be null.
        userService.validation(userDTO, isPasswordChanged);
        return userService.create(userDTO, authUserService.getCurrentUser(httpServletRequest), deleteIcon);
    }

    @GetMapping("/all")
    public List<UserDTO> all() {
        return userService.findAllForUserList();
    }

    @GetMapping("/byId/{id}")
    public UserDTO byId(@PathVariable Long id) {
        return userService.findByIdForEdit(id);
    }

    /**
     * The whole raw request body is taken as the login string, so clients send plain text rather
     * than a JSON object.
     */
    @PostMapping("/byLogin")
    public UserDTO byLogin(@RequestBody String login) {
        return userService.findByLoginWithPhoto(login);
    }

    @GetMapping("/byOperation")
    public List<UserDTO> byOperation(Long operationId, Long clientSegmentId, Long dispatchingSchemeId) {
        return userService.findByOperation(operationId, clientSegmentId, dispatchingSchemeId);
    }

    @PostMapping("/current")
    public UserDTO current(Long id) {
        return userService.findById(id);
    }

    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(HttpServletRequest httpServletRequest, @PathVariable Long id) {
        userService.deleteById(id, authUserService.getCurrentUser(httpServletRequest));
    }

    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(HttpServletRequest httpServletRequest, @RequestBody List<Long> userIds) {
        userService.deleteAll(userIds, authUserService.getCurrentUser(httpServletRequest));
    }

    @GetMapping("/currentLanguagesByUserId/{id}")
    public Map<String, Integer> getCurrentLanguagesByUserId(@PathVariable Long id) {
        return userService.getCurrentLanguagesByUserId(id);
    }

}
