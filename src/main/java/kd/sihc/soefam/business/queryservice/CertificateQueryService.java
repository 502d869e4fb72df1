/*
 * Reads certificates by filter or id, and the lend-out (soefam_certlendoutreg) and return
 * (soefam_certreturnreg) registers of one foreign-affairs bill. Each entity has its own static
 * helper shared by all instances, and each query loads only the fixed field list of its kind, so a
 * caller can read only those fields.
 */
package kd.sihc.soefam.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: reads certificates and the lend-out and return registers of a bill.
 */
public class CertificateQueryService {

    private static final HRBaseServiceHelper CERTIFICATE_HELPER = new HRBaseServiceHelper("soefam_certificate");

    private static final HRBaseServiceHelper LEND_OUT_REG_HELPER = new HRBaseServiceHelper("soefam_certlendoutreg");

    private static final HRBaseServiceHelper RETURN_REG_HELPER = new HRBaseServiceHelper("soefam_certreturnreg");

    /**
     * These are the only certificate fields loaded; a caller that reads certnumber or another
     * field will not find it on these results.
     */
    private static final String CERTIFICATE_FIELDS = "id,person,concerttype,org,effectivestatus,managestatus";

    /**
     * certificate.managestatus reaches through the register's certificate reference, so the
     * register results carry the certificate's management status with no second query.
     */
    private static final String REGISTER_FIELDS = "id,faapplication,registerstate,certificate.managestatus";

    /**
     * The filter must not be null, because toArray is called on it directly.
     */
    public DynamicObject[] getCertificateByFilter(QFilter filter) {
        return CERTIFICATE_HELPER.query(CERTIFICATE_FIELDS, filter.toArray());
    }

    public DynamicObject getCertificateById(Long certId) {
        return CERTIFICATE_HELPER.queryOne(CERTIFICATE_FIELDS, new QFilter("id", "=", certId).toArray());
    }

    /**
     * Returns every lend-out register row whose faapplication is this one bill id, or an empty
     * array when there is none.
     */
    public DynamicObject[] queryLentOutRegByFaIds(Long faId) {
        return LEND_OUT_REG_HELPER.query(REGISTER_FIELDS, new QFilter("faapplication", "=", faId).toArray());
    }

    /**
     * Same lookup as the lend-out query, run against the return register.
     */
    public DynamicObject[] queryReturnRegByFaIds(Long faId) {
        return RETURN_REG_HELPER.query(REGISTER_FIELDS, new QFilter("faapplication", "=", faId).toArray());
    }
}
