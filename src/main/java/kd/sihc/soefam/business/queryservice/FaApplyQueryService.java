package kd.sihc.soefam.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: reads foreign-affairs application bills.
 */
public class FaApplyQueryService {

    private static final HRBaseServiceHelper APPLICATION_HELPER = new HRBaseServiceHelper("soefam_faapplication");

    /**
     * The bill with that id, or null when there is none.
     */
    public DynamicObject getFaBillById(Long billId) {
        return APPLICATION_HELPER.queryOne("id,billno,applyformtype,auditstatus,creator", new QFilter("id", "=", billId).toArray());
    }
}
