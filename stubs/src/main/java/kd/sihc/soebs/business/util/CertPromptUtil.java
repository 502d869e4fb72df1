/*
 * Stand-in of the host platform: the show parameter of the prompt form that tells a user the licence
 * server's answer.
 */
package kd.sihc.soebs.business.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

public class CertPromptUtil {

    public static FormShowParameter getCertVerifyFSParameterWithRes(CertResDTO<String> response, String operateName) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_certprompt");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("success", response.getSuccess());
        parameter.setCustomParam("result", response.getResult());
        parameter.setCustomParam("message", response.getMessage());
        parameter.setCustomParam("operateName", operateName);
        return parameter;
    }
}
