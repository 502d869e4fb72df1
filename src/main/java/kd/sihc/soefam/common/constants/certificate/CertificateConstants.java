package kd.sihc.soefam.common.constants.certificate;

/**
 * Description: constants of the certificate forms.
 */
public interface CertificateConstants {
}
