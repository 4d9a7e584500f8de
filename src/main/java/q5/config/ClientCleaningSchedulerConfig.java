/*
 * Registers one daily midnight task per distinct timezone base. Each task calls
 * deleteAllForTimeZone and clearFieldsForMonitoringStatistics with that base. The timezone list is
 * read only once, when Spring configures the scheduled tasks, so rows added later get no task from
 * this method.
 */
package q5.config;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.CronTrigger;

import q5.dto.TimezoneDTO;
import q5.service.ClientService;
import q5.service.TimezoneService;
import q5.service.UserService;

@Configuration
@EnableScheduling
@AllArgsConstructor
public class ClientCleaningSchedulerConfig implements SchedulingConfigurer {
    private final ClientService clientService;
    private final TimezoneService timezoneService;
    private final UserService userService;

    /**
     * Builds a stateful filter that keeps only the first element seen for each key. For bases A,
     * A, B it passes the first A and then B. The map is concurrent, so the predicate can serve a
     * parallel stream. Each stream needs a fresh predicate, because the map keeps every key seen.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor)
    {
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    @Override
    public void configureTasks(@NotNull ScheduledTaskRegistrar taskRegistrar) {
        List<TimezoneDTO> timezoneDTOS = timezoneService.findAll().stream()
                .filter(distinctByKey(p -> p.getBase()))
                .collect(Collectors.toList());
        for (TimezoneDTO timezoneDTO : timezoneDTOS) {
            Runnable r = () -> {
                clientService.deleteAllForTimeZone(timezoneDTO.getBase());
                userService.clearFieldsForMonitoringStatistics(timezoneDTO.getBase());
            };
            Trigger trigger = triggerContext -> {
                // Six-field Spring cron with seconds first, firing at 00:00:00 every day. It runs
                // in the zone of the first timezone row kept for this base.
                CronTrigger crontrigger = new CronTrigger("0 0 0 * * *", TimeZone.getTimeZone(timezoneDTO.getCode()));
                return crontrigger.nextExecutionTime(triggerContext);
            };
            taskRegistrar.addTriggerTask(r, trigger);
        }
    }
}
