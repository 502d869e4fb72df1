/*
 * Stand-in of the host platform: the business type and business object type under which HR business
 * units serve foreign-affairs bills.
 */
package kd.sihc.soebs.common.constants.rpc;

public interface HRCSRpcConstants {

    Long BIZ_TYPE = 1010L;

    String BIZ_OBJ_TYPE = "soefam_faapplication";
}
