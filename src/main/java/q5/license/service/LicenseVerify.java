/*
 * Installs and verifies a license file with the TrueLicense library and keeps the extra metrics
 * read from it. Spring fills the license.* fields; checkLicense builds cipher, key store and
 * license parameters from them and passes these to CustomLicenseManager, which uninstalls,
 * installs the file, verifies it and extracts a LicenseMetricsDTO. The verified metrics and the
 * built parameters stay in fields read through the getters, so getLicenseMetricsDTO returns null
 * until checkLicense succeeds or the setter is used. Any failure is logged and rethrown as
 * ViolationLicenseException.
 */
package q5.license.service;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import lombok.Data;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

import q5.exception.ViolationLicenseException;
import q5.license.dto.LicenseMetricsDTO;

/**
 * Класс проверки наличия и правильности лицензии, а так же установки лицензии.
 */

@Component
@Data
public class LicenseVerify {
    private static Logger logger = LogManager.getLogger(LicenseVerify.class);

    /**
     * Replaced by checkLicense after verification; if a call fails before extraction, the previous
     * value is kept.
     */
    private LicenseMetricsDTO licenseMetricsDTO;
    /**
     * Both parameter objects are rebuilt on every checkLicense call and then exposed through the
     * getters.
     */
    private KeyStoreParam publicStoreParam;
    private CipherParam cipherParam;

    /**
     * These values come from the license.* properties; the anonymous parameter classes read them
     * through the getters when the library asks, so later setter calls affect later reads.
     */
    @Value("${license.subject}")
    private String subject;
    @Value("${license.publicAlias}")
    private String publicAlias;
    @Value("${license.storePass}")
    private String storePass;
    @Value("${license.cipherParam}")
    private String cipherParam2;
    @Value("${license.licensePath}")
    private String licensePath;
    @Value("${license.publicKeysStorePath}")
    private String publicKeysStorePath;

    /**
     * Открытие и установка сертификата в указанном месте.
     * @return контент сертификата
     */
    synchronized public LicenseContent checkLicense() {
        // Returned only after install, verify, metric extraction and logging all succeed; on every
        // other path the catch block throws.
        LicenseContent result = null;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Per-user preferences node for this class's package, handed to the library through
        // LicenseParam.
        Preferences preferences = Preferences.userNodeForPackage(LicenseVerify.class);

        // The key password is read from cipherParam2 each time the library calls getKeyPwd.
        cipherParam = new CipherParam() {
            public String getKeyPwd() {
                return getCipherParam2();
            }
        };
        publicStoreParam = new KeyStoreParam() {
            @Override
            public InputStream getStream() throws IOException {
                // The public key store is looked up on the classpath, while the license file is
                // read from the file system.
                ClassPathResource classPathResource = new ClassPathResource(getPublicKeysStorePath());
                InputStream in = classPathResource.getInputStream();
                if (in == null) {
                    System.err.println("Could not load file: " + getPublicKeysStorePath());
                    throw new FileNotFoundException(getPublicKeysStorePath());
                }
                return in;
            }
            public String getAlias() {
                return getPublicAlias();
            }
            public String getStorePwd() {
                return getStorePass();
            }
            public String getKeyPwd() {
                return null;
            }
        };

        LicenseParam licenseParam = new LicenseParam() {
            public String getSubject() {
                return subject;
            }
            public Preferences getPreferences() {
                return preferences;
            }
            public KeyStoreParam getKeyStoreParam() {
                return publicStoreParam;
            }
            public CipherParam getCipherParam() {
                return cipherParam;
            }
        };

        try {
            // Uninstalling first makes each call install the file anew instead of keeping whatever
            // was installed before.
            CustomLicenseManager licenseManager = new CustomLicenseManager(licenseParam);
            licenseManager.uninstall();
            // The two strings are joined without a separator, so licensePath must begin with one:
            // user.dir /opt/app plus /license.lic gives /opt/app/license.lic.
            licenseManager.install(new File(System.getProperty("user.dir") + getLicensePath()));
            logger.info("Сертификат успешно установлен.");
            result = licenseManager.verify();
            // Metrics are taken from the content that just passed verify, so they describe the
            // verified license.
            licenseMetricsDTO = licenseManager.getLicenseMetrics(result);
            logger.info(MessageFormat.format("Проверка сертификата пройдена, срок действия сертификата："
                    + "{0} - {1}", format.format(result.getNotBefore()), format.format(result.getNotAfter())));
        } catch (Exception e) {
            // Any exception, whether a missing file, a bad key store or failed verification, ends
            // here; callers get only the fixed message, and the cause appears only in the log.
            logger.error("Ошибка установки сертификата！", e);
            throw new ViolationLicenseException("Ошибка установки сертификата: лицензионный файл не найден или недействителен.");
        }
        return result;
    }

    /**
     * Вернуть параметры сертификата из их дополнительной (не стандартной) части
     *
     * @return дополнительные параметры сертификата
     */
    public LicenseMetricsDTO getLicenseMetricsDTO() {
        return licenseMetricsDTO;
    }

    public KeyStoreParam getPublicStoreParam() {
        return publicStoreParam;
    }

    public CipherParam getCipherParam() {
        return cipherParam;
    }

    public String getSubject() {
        return subject;
    }

    public String getPublicAlias() {
        return publicAlias;
    }

    public String getStorePass() {
        return storePass;
    }

    public String getCipherParam2() {
        return cipherParam2;
    }

    public String getLicensePath() {
        return licensePath;
    }

    public String getPublicKeysStorePath() {
        return publicKeysStorePath;
    }

    public void setLicenseMetricsDTO(LicenseMetricsDTO licenseMetricsDTO) {
        this.licenseMetricsDTO = licenseMetricsDTO;
    }

    public void setPublicStoreParam(KeyStoreParam publicStoreParam) {
        this.publicStoreParam = publicStoreParam;
    }

    public void setCipherParam(CipherParam cipherParam) {
        this.cipherParam = cipherParam;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPublicAlias(String publicAlias) {
        this.publicAlias = publicAlias;
    }

    public void setStorePass(String storePass) {
        this.storePass = storePass;
    }

    public void setCipherParam2(String cipherParam2) {
        this.cipherParam2 = cipherParam2;
    }

    public void setLicensePath(String licensePath) {
        this.licensePath = licensePath;
    }

    public void setPublicKeysStorePath(String publicKeysStorePath) {
        this.publicKeysStorePath = publicKeysStorePath;
    }
}
