/*
 * Links a service to a care scheme with a factor, a maximum wait time, a letter and an optional
 * ticket template and promo texts; equality uses careScheme and group only.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = {"careScheme", "group"}, callSuper=false)
@ToString(callSuper = true)
/**
 * ДТО, объект уровня обслуживания услуги
 */
public class GroupQualificationDTO extends AbstractDTO {
	@NonNull
	private CareSchemeDTO careScheme;
	// Compared through GroupDTO.equals, so qualifications whose groups share names but differ in
	// kit are equal when careScheme also matches.
	@NonNull
	private GroupDTO group;
	@NonNull
	private Long factor;
	@NonNull
	private Long waitMaxTime;
	// Optional: the five-argument constructor leaves this and the three promo texts null.
	private TicketTemplateDTO ticketTemplate;
	private String promoTextRu;
	private String promoTextEn;
	private String promoTextCustomLanguage;
	@NonNull
	private String letter;
	
	// Checks the five required values in parameter order and throws NullPointerException at the
	// first null before any field is set.
	public GroupQualificationDTO(@NonNull CareSchemeDTO careScheme, @NonNull GroupDTO group, @NonNull Long factor, @NonNull Long waitMaxTime, @NonNull String letter) {
		if (careScheme == null) throw new NullPointerException("careScheme is marked non-null but is null");
		if (group == null) throw new NullPointerException("group is marked non-null but is null");
		if (factor == null) throw new NullPointerException("factor is marked non-null but is null");
		if (waitMaxTime == null) throw new NullPointerException("waitMaxTime is marked non-null but is null");
		if (letter == null) throw new NullPointerException("letter is marked non-null but is null");
		this.careScheme = careScheme;
		this.group = group;
		this.factor = factor;
		this.waitMaxTime = waitMaxTime;
		this.letter = letter;
	}
}
