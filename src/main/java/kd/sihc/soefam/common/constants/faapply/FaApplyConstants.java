package kd.sihc.soefam.common.constants.faapply;

/**
 * Description: constants of the foreign-affairs application bill.
 */
public interface FaApplyConstants {
}
