/*
 * Serves CRUD for schedules under "schedule". Handlers pass through to ScheduleService. Add and
 * edit share one validating save, and each delete runs a validation call before removing anything.
 * The operation-node lookup returns either a schedule or a status object, both with HTTP 200.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.ScheduleDTO;
import q5.integration.ticketkiosk.dto.ResponseDTO;
import q5.service.ScheduleService;

@RestController
@RequestMapping("schedule")
@RequiredArgsConstructor
public class ScheduleController {
    private final ScheduleService scheduleService;

    /**
     * Add and edit both call saveWithValidation, so validation rules are the same for new and
     * existing schedules.
     */
    @PostMapping("/add")
    public ScheduleDTO add(@RequestBody ScheduleDTO scheduleDTO) {
        return scheduleService.saveWithValidation(scheduleDTO);
    }

    @GetMapping("/all")
    public List<ScheduleDTO> all() {
        return scheduleService.findAllWithNames();
    }

    @GetMapping("/byId/{id}")
    public ScheduleDTO byId(@PathVariable Long id) {
        return scheduleService.findById(id);
    }

    /**
     * Both branches answer 200. When no schedule is found the body is a ResponseDTO with code 1
     * and a message, so the client has to tell the two cases apart by the shape of the body.
     */
    @GetMapping("/byOperationNodeId")
    public ResponseEntity<?> byOperationNodeId(Long operationNodeId) {
        ScheduleDTO scheduleDTO = scheduleService.getOperationNodeSchedule(operationNodeId);
        if (scheduleDTO == null) {
            return ResponseEntity.ok().body(new ResponseDTO(1, "Расписание не задано."));
        } else {
            return ResponseEntity.ok().body(scheduleDTO);
        }
    }


    @GetMapping("/count")
    public Long count() {
        return scheduleService.count();
    }

    /**
     * Validation runs before deletion. It returns nothing, so it can only stop the delete by
     * throwing.
     */
    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        scheduleService.validationBeforeDeleteById(id);
        scheduleService.deleteById(id);
    }

    /**
     * All ids are checked before anything is removed. If a check throws for any id, deleteAll is
     * never reached and none of the listed schedules are deleted by this request.
     */
    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> scheduleIds) {
        for (Long s : scheduleIds) {
            scheduleService.validationBeforeDeleteById(s);
        }
        scheduleService.deleteAll(scheduleIds);
    }

    @PutMapping("/edit")
    public ScheduleDTO edit(@RequestBody ScheduleDTO scheduleDTO) {
        return scheduleService.saveWithValidation(scheduleDTO);
    }

    @GetMapping("/byDepartmentId/{departmentId}")
    public ScheduleDTO findByDepartmentId(@PathVariable Long departmentId) {
        return scheduleService.findByDepartmentId(departmentId);
    }
}
