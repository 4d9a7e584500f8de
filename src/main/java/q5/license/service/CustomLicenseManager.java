/*
 * Extends TrueLicense's LicenseManager with getLicenseMetrics, which turns the licence's extra map
 * into a LicenseMetricsDTO: eight required counts, the validity period as text and an optional
 * client name. A missing map or a missing count stops the read with a LicenseContentException.
 */
package q5.license.service;

import java.text.SimpleDateFormat;
import java.util.Map;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import q5.license.dto.LicenseMetricsDTO;

/**
 * TrueLicense's manager, which also reads the limits that the licence carries in its extra
 * content: a map from the names of LicenseMetricsDTO's fields to their values.
 */
public class CustomLicenseManager extends LicenseManager {

    public CustomLicenseManager(LicenseParam param) {
        super(param);
    }

    /**
     * @throws LicenseContentException when the licence carries no limits, or not all of them
     */
    public LicenseMetricsDTO getLicenseMetrics(LicenseContent content) throws LicenseContentException {
        // instanceof is false for null, so a licence with no extra content also fails here.
        if (!(content.getExtra() instanceof Map)) {
            throw new LicenseContentException("Лицензия не содержит параметров.");
        }
        Map<?, ?> extra = (Map<?, ?>) content.getExtra();
        // These counts must stay in the order of LicenseMetricsDTO's constructor, and the first
        // one that is missing stops the read with its own name.
        LicenseMetricsDTO licenseMetricsDTO = new LicenseMetricsDTO(
                count(extra, "countPreReg"),
                count(extra, "countDepartments"),
                count(extra, "countRSP"),
                count(extra, "countWorkingOperators"),
                count(extra, "countWorkingAdministrators"),
                count(extra, "countMainInfoBoard"),
                count(extra, "countRegistrars"),
                count(extra, "countOperatorPanels"));
        // The validity bounds are formatted in the JVM's default time zone; a bound that is
        // missing stays null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        licenseMetricsDTO.setNotBefore(content.getNotBefore() == null ? null : format.format(content.getNotBefore()));
        licenseMetricsDTO.setNotAfter(content.getNotAfter() == null ? null : format.format(content.getNotAfter()));
        // Unlike the counts, the client name is optional.
        Object clientName = extra.get("clientName");
        licenseMetricsDTO.setClientName(clientName == null ? null : clientName.toString());
        return licenseMetricsDTO;
    }

    private static int count(Map<?, ?> extra, String name) throws LicenseContentException {
        Object value = extra.get(name);
        if (value == null) {
            throw new LicenseContentException("В лицензии нет параметра " + name + ".");
        }
        // A value may be a number or text, since toString and trim accept both: " 5 " gives 5.
        // Non-numeric text throws NumberFormatException rather than LicenseContentException.
        return Integer.parseInt(value.toString().trim());
    }
}
