package kd.sihc.soefam.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: reads not-GAC application bills (apply form type A).
 */
public class NotGACApplyDomainService {

    private static final HRBaseServiceHelper APPLICATION_HELPER = new HRBaseServiceHelper("soefam_faapplication");

    /**
     * The type A bill with that number, or null when there is none.
     */
    public static DynamicObject getNotGACApplyBillByBillNo(String billNo) {
        QFilter filter = new QFilter("billno", "=", billNo).and(new QFilter("applyformtype", "=", "A"));
        return APPLICATION_HELPER.queryOne("id,billno", filter.toArray());
    }
}
