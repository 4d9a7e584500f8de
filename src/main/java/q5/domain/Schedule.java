/*
 * Persists a named schedule as a JPA entity that owns two child collections: weekly day entries
 * and date exclusions. Callers attach children through the add methods, which set the child's
 * back-reference before adding it to the list, because the child side holds the foreign key.
 * Cascading and orphan removal make saving or deleting the schedule carry its children with it.
 * Equality and hashing look only at the three name strings, so children and inherited state never
 * affect them.
 */
package q5.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

@Entity
public class Schedule extends AbstractEntity {

    /**
     * Three localized names, the only fields of this class that equals and hashCode compare.
     */
    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    /**
     * The child's schedule field owns the join column, so this list alone does not persist the
     * link; with orphanRemoval, a child taken out of the list is deleted at flush.
     */
    @OneToMany(mappedBy = "schedule", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ScheduleDayOfWeek> scheduleDays = new ArrayList<>();

    @OneToMany(mappedBy = "schedule", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ScheduleExclusion> scheduleExclusions = new ArrayList<>();

    // keeps both sides of the association in sync
    public void addScheduleDayOfWeek(ScheduleDayOfWeek scheduleDayOfWeek) {
        // The back-reference is what writes the foreign key, and ScheduleDayOfWeek requires it, so
        // adding only to the list would leave the child's required schedule unset when persisted.
        scheduleDayOfWeek.setSchedule(this);
        scheduleDays.add(scheduleDayOfWeek);
    }

    public void addScheduleExclusion(ScheduleExclusion scheduleExclusion) {
        scheduleExclusion.setSchedule(this);
        scheduleExclusions.add(scheduleExclusion);
    }

    public void removeScheduleDayOfWeek(ScheduleDayOfWeek scheduleDayOfWeek) {
        // List.remove uses ScheduleDayOfWeek.equals, which matches on day of week and schedule, so
        // an equal but distinct instance removes the first matching entry; orphan removal then
        // deletes that row.
        scheduleDays.remove(scheduleDayOfWeek);
    }

    public void removeScheduleExclusion(ScheduleExclusion scheduleExclusion) {
        scheduleExclusions.remove(scheduleExclusion);
    }

    public String getNameRu() {
        return this.nameRu;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public String getNameCustomLanguage() {
        return this.nameCustomLanguage;
    }

    public List<ScheduleDayOfWeek> getScheduleDays() {
        return this.scheduleDays;
    }

    public List<ScheduleExclusion> getScheduleExclusions() {
        return this.scheduleExclusions;
    }

    public void setNameRu(final String nameRu) {
        this.nameRu = nameRu;
    }

    public void setNameEn(final String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameCustomLanguage(final String nameCustomLanguage) {
        this.nameCustomLanguage = nameCustomLanguage;
    }

    /**
     * Replaces the collection reference outright; the elements of the passed list are not given
     * this schedule as their parent here.
     */
    public void setScheduleDays(final List<ScheduleDayOfWeek> scheduleDays) {
        this.scheduleDays = scheduleDays;
    }

    public void setScheduleExclusions(final List<ScheduleExclusion> scheduleExclusions) {
        this.scheduleExclusions = scheduleExclusions;
    }

    /**
     * Leaves out both child lists, so printing does not walk the collections.
     */
    public String toString() {
        return "Schedule(super=" + super.toString() + ", nameRu=" + this.getNameRu() + ", nameEn=" + this.getNameEn() + ", nameCustomLanguage=" + this.getNameCustomLanguage() + ")";
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Schedule)) {
            return false;
        } else {
            Schedule other = (Schedule)o;
            // Asking the other object's canEqual lets a subclass that overrides it refuse equality
            // with a plain Schedule, keeping the check symmetric.
            if (!other.canEqual(this)) {
                return false;
            } else {
                label41: {
                    Object this$nameRu = this.getNameRu();
                    Object other$nameRu = other.getNameRu();
                    if (this$nameRu == null) {
                        if (other$nameRu == null) {
                            break label41;
                        }
                    } else if (this$nameRu.equals(other$nameRu)) {
                        break label41;
                    }

                    return false;
                }

                Object this$nameEn = this.getNameEn();
                Object other$nameEn = other.getNameEn();
                if (this$nameEn == null) {
                    if (other$nameEn != null) {
                        return false;
                    }
                } else if (!this$nameEn.equals(other$nameEn)) {
                    return false;
                }

                Object this$nameCustomLanguage = this.getNameCustomLanguage();
                Object other$nameCustomLanguage = other.getNameCustomLanguage();
                if (this$nameCustomLanguage == null) {
                    if (other$nameCustomLanguage != null) {
                        return false;
                    }
                } else if (!this$nameCustomLanguage.equals(other$nameCustomLanguage)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Schedule;
    }

    public int hashCode() {
        // Folds the three names with multiplier 59 and 43 for null; with all names null:
        // 1*59+43=102, 102*59+43=6061, 6061*59+43=357642. Int overflow wraps silently.
        int PRIME = 59;
        int result = 1;
        Object $nameRu = this.getNameRu();
        result = result * 59 + ($nameRu == null ? 43 : $nameRu.hashCode());
        Object $nameEn = this.getNameEn();
        result = result * 59 + ($nameEn == null ? 43 : $nameEn.hashCode());
        Object $nameCustomLanguage = this.getNameCustomLanguage();
        result = result * 59 + ($nameCustomLanguage == null ? 43 : $nameCustomLanguage.hashCode());
        return result;
    }
}
