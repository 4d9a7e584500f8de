/*
 * Checks the two clean-ups that remove earlier clients and reset operator statistics. The first is
 * the start-up clean-up of QmsApplication, invoked by name through ReflectionTestUtils. The second
 * is the per-time-zone midnight tasks, taken from the registered scheduled tasks and run directly.
 * Each test seeds rows through jdbc with client and operatorWithStatistics, runs the clean-up,
 * then reads the rows back with count to see which were deleted or zeroed.
 */
package q5.organisation;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.config.TriggerTask;
import org.springframework.test.util.ReflectionTestUtils;

import q5.QmsApplication;
import q5.QmsTestBase;

/**
 * The clean-up that main runs after the start, the midnight clean-up of each time zone.
 */
class CleanUpTest extends QmsTestBase {
    /**
     * The running context is handed to the start-up clean-up as its only argument.
     */
    @Autowired
    private ConfigurableApplicationContext context;
    /**
     * Holds the tasks the scheduler registered, so the midnight tasks can be run without waiting
     * for midnight.
     */
    @Autowired
    private ScheduledTaskHolder scheduledTasks;

    private long client(long department, LocalDateTime registered, String number) {
        // The id comes from q5_sequence before the insert so the row can be found again; only the
        // registration time varies between rows, so it alone decides what a clean-up removes.
        long id = jdbc.queryForObject("SELECT nextval('q5_sequence')", Long.class);
        jdbc.update("INSERT INTO client (id, ticket_letter, ticket_number, authorization_method_id, status_id, department_id, "
                + "registration_date_time) VALUES (?, 'А', ?, 1, 1, ?, ?)", id, number, department, registered);
        return id;
    }

    /**
     * Gives the operator non-zero totals, 600 service time and 3 served clients, and a statistics
     * stamp, so a reset shows as zero while a kept row still reads 600.
     */
    private long operatorWithStatistics(long department, LocalDateTime updated) throws Exception {
        String login = operator(department);
        jdbc.update("UPDATE user_table SET authorization_role_id = 4, sum_service_time = 600, sum_served_clients = 3, "
                + "last_statistics_update = ? WHERE login_column = ?", updated, login);
        return jdbc.queryForObject("SELECT id FROM user_table WHERE login_column = ?", Long.class, login);
    }

    /**
     * Every single-value read goes through here and comes back as long, so both count(*) and a
     * numeric column such as sum_service_time can be compared.
     */
    private long count(String sql, long id) {
        return jdbc.queryForObject(sql, Long.class, id);
    }

    @Test
    void startUpDeletesEarlierClientsAndClearsEarlierStatistics() throws Exception {
        long department = department(false);
        long yesterdays = client(department, LocalDateTime.now().minusDays(1), "001");
        long todays = client(department, LocalDateTime.now(), "002");
        long stale = operatorWithStatistics(department, LocalDateTime.now().minusDays(1));
        long fresh = operatorWithStatistics(department, LocalDateTime.now());

        // Only the day-old rows should be affected: the day-old client is deleted and today's
        // kept, and the day-old statistics are zeroed while today's stay at 600.
        ReflectionTestUtils.invokeMethod(QmsApplication.class, "cleanClientsAndUserStatisticsForYesterday", context);

        assertThat(count("SELECT count(*) FROM client WHERE id = ?", yesterdays)).isZero();
        assertThat(count("SELECT count(*) FROM client WHERE id = ?", todays)).isOne();
        assertThat(count("SELECT sum_service_time FROM user_table WHERE id = ?", stale)).isZero();
        assertThat(count("SELECT sum_service_time FROM user_table WHERE id = ?", fresh)).isEqualTo(600);
    }

    @Test
    void midnightTasksEmptyTheQueueOfEachTimeZone() throws Exception {
        // the test departments lie in time zone 1 (Antarctica/Vostok)
        long department = department(false);
        long client = client(department, LocalDateTime.now(), "003");
        long operator = operatorWithStatistics(department, LocalDateTime.now());
        // One midnight task is expected per distinct base in timezone, so this is the count the
        // loop must reach.
        long tasks = jdbc.queryForObject("SELECT count(DISTINCT base) FROM timezone", Long.class);

        int run = 0;
        for (ScheduledTask scheduled : scheduledTasks.getScheduledTasks()) {
            // CronTask is itself a TriggerTask in Spring, so cron tasks are excluded explicitly
            // and only plain trigger tasks are run.
            if (scheduled.getTask() instanceof TriggerTask && !(scheduled.getTask() instanceof CronTask)) {
                scheduled.getTask().getRunnable().run();
                run++;
            }
        }

        assertThat(run).isEqualTo(tasks);
        // Today's client is removed here too, unlike in the start-up clean-up.
        assertThat(count("SELECT count(*) FROM client WHERE id = ?", client)).isZero();
        assertThat(count("SELECT sum_served_clients FROM user_table WHERE id = ?", operator)).isZero();
    }
}
