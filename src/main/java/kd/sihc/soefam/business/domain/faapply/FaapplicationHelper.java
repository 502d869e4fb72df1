package kd.sihc.soefam.business.domain.faapply;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: the data service of the foreign-affairs application bill (soefam_faapplication).
 */
public class FaapplicationHelper extends HRBaseServiceHelper {

    private FaapplicationHelper() {
        super("soefam_faapplication");
    }

    public static FaapplicationHelper init() {
        return new FaapplicationHelper();
    }
}
