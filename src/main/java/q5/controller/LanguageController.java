/*
 * Provides read-only language lookups under /language, each a GET that forwards its input to
 * LanguageService and returns the DTO or list it gives back.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.LanguageDTO;
import q5.service.LanguageService;

@RestController
@RequestMapping("/language")
@AllArgsConstructor
public class LanguageController {
    private final LanguageService languageService;

    @GetMapping("/all")
    public List<LanguageDTO> all() {
        return languageService.findAll();
    }

    /**
     * Takes the first visitor language id from the path segment and passes it as the only
     * argument.
     */
    @GetMapping("/allForCustomInterfaceLanguageForVisitor2Setting/{customInterfaceLanguageForVisitor1}")
    public List<LanguageDTO> allForCustomInterfaceLanguageForVisitor2Setting
            (@PathVariable Long customInterfaceLanguageForVisitor1) {
        return languageService.getAllForCustomInterfaceLanguageForVisitor2Setting(customInterfaceLanguageForVisitor1);
    }

    /**
     * Both ids are unannotated, so Spring binds them from request parameters of the same names.
     * Either may be absent and then arrives as null, unlike the path variable of the
     * second-setting endpoint.
     */
    @GetMapping("/allForCustomInterfaceLanguageForVisitor3Setting")
    public List<LanguageDTO> allForCustomInterfaceLanguageForVisitor3Setting
            (Long customInterfaceLanguageForVisitor1, Long customInterfaceLanguageForVisitor2) {
        return languageService.getAllForCustomInterfaceLanguageForVisitor3Setting(customInterfaceLanguageForVisitor1,
                customInterfaceLanguageForVisitor2);
    }

    @GetMapping("/allForDepartments")
    public List<LanguageDTO> allForDepartments() {
        return languageService.getAllForDepartments();
    }

    @GetMapping("/allForUsers")
    public List<LanguageDTO> allForUsers() {
        return languageService.getAllForUsers();
    }

    /**
     * The id must appear in the path, and the response is the single DTO the service returns.
     */
    @GetMapping("/byId/{id}")
    public LanguageDTO byId(@PathVariable Long id) {
        return languageService.findById(id);
    }

    @GetMapping("/allLanguageExceptRussianAndEnglish")
    public List<LanguageDTO> getAllLanguageExceptRussianAndEnglish() {
        return languageService.getAllLanguageExceptRussianAndEnglish();
    }
}
