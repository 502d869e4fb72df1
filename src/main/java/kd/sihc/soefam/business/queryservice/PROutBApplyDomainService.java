package kd.sihc.soefam.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: reads private outbound application bills (apply form type B).
 */
public class PROutBApplyDomainService {

    private static final HRBaseServiceHelper APPLICATION_HELPER = new HRBaseServiceHelper("soefam_faapplication");

    /**
     * The type B bill with that number, or null when there is none.
     */
    public static DynamicObject getPROutboundApplyBillByBillNo(String billNo) {
        QFilter filter = new QFilter("billno", "=", billNo).and(new QFilter("applyformtype", "=", "B"));
        return APPLICATION_HELPER.queryOne("id,billno", filter.toArray());
    }
}
