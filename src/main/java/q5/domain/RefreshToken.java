package q5.domain;

import java.time.Instant;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import q5.auth.exchange.request.ProjectName;

/**
 * Refresh token of one session: the user (none for a ticket kiosk), the front-end it was issued
 * to and when it expires.
 */
@Entity
@Getter
@Setter
@ToString(callSuper = true, exclude = "user")
public class RefreshToken extends AbstractEntity {
    @ManyToOne(fetch = FetchType.LAZY)
    private User user;

    @Column(nullable = false, unique = true)
    private String token;

    @Column(nullable = false)
    private Instant expiryDate;

    @Enumerated(EnumType.STRING)
    private ProjectName projectName;
}
