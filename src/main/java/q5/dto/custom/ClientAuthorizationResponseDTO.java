/*
 * Carries the outcome of a client authorization back to the caller. Each constructor fills a
 * different set of fields, for a card login, a barcode login, a general result or an error. Fields
 * that a constructor does not set keep their defaults: 0 for the numbers, empty strings for the
 * text and null for clientSegment.
 */
package q5.dto.custom;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import q5.dto.ClientSegmentDTO;

@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class ClientAuthorizationResponseDTO {


    private Integer errorCode = 0;

    private String EQUID = "";

    private String authType = "";


    private String msg = "";

    private String clientName = "";

    private Integer isVIP = 0;

    private ClientSegmentDTO clientSegment = null;

    private String segment = "";

    private String clientCode = "";

    /**
     * For a card login, authType is "card" and EQUID is "VIP_CARD", while errorCode and isVIP stay
     * 0 and segment and clientCode stay empty.
     */
    public ClientAuthorizationResponseDTO(@NonNull String userName, @NonNull ClientSegmentDTO clientSegmentDTO) {
        this.clientSegment = clientSegmentDTO;
        this.clientName = userName;
        this.authType = "card";
        this.EQUID = "VIP_CARD";
        this.msg = "";
    }

    /**
     * The segment argument never reaches the segment field. For any value other than "social",
     * clientCode stays empty and isVIP takes the given value.
     */
    public ClientAuthorizationResponseDTO(@NonNull ClientSegmentDTO clientSegmentDTO, @NonNull Integer isVip , @NonNull String segment) {
        this.clientSegment = clientSegmentDTO;
        this.authType = "barcode";
        this.EQUID = "VIP_CARD";
        // The "social" segment gets VIP level 2 and is used as the client code
        if (segment.equals("social")) {
            this.isVIP = 2;
            this.clientCode = segment;
        } else {
            this.isVIP = isVip;
        }
    }

    public ClientAuthorizationResponseDTO(@NonNull String authType, @NonNull Integer isVip , @NonNull String segment, @NonNull String clientCode) {
        this.errorCode = 0;
        this.authType = authType;
        this.isVIP = isVip;
        this.segment = segment;
        this.clientCode = clientCode;
    }

    /**
     * For an error result, only errorCode, authType and msg are set, so clientName, segment and
     * clientCode stay empty.
     */
    public ClientAuthorizationResponseDTO(@NonNull Integer errorCode , @NonNull String authType, @NonNull String msg) {
        this.errorCode = errorCode;
        this.authType = authType;
        this.msg = msg;
    }
}
