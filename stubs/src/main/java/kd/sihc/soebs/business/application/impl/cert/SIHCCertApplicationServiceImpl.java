/*
 * Stand-in of the host platform's licence server for certificate counts and entitlements. No licence
 * server is reachable from this stand-in, so it always refuses.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

public class SIHCCertApplicationServiceImpl {

    public CertResDTO<String> verifyCertCount(String bizAppId, String formKey) {
        return refuse("count of " + formKey);
    }

    public CertResDTO<String> verifyCertByPid(String bizAppId, String formKey, List<Long> pidList, String operateName) {
        return refuse(operateName + " on " + formKey + " for " + pidList.size() + " people");
    }

    private static CertResDTO<String> refuse(String what) {
        return new CertResDTO<>(false, null, "licence server unavailable: " + what + " not verified");
    }
}
