package kd.sihc.soefam.business.formservice;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Description: form service of the on-business abroad bill.
 */
public class OnBusAbroadFormService {

    /**
     * The show parameter that loads soefam_handleinsight into the given container, with the bill id as
     * custom parameter "id".
     */
    public FormShowParameter buildOnBusLayout(String targetKey, Long billId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("soefam_handleinsight");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setCustomParam("id", billId);
        return showParameter;
    }
}
