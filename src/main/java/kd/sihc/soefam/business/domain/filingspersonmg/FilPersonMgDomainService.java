package kd.sihc.soefam.business.domain.filingspersonmg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: domain service of the filing-person records (soefam_filpermanage).
 */
public class FilPersonMgDomainService {

    private final HRBaseServiceHelper filPerManageHelper = new HRBaseServiceHelper("soefam_filpermanage");

    public static FilPersonMgDomainService init() {
        return new FilPersonMgDomainService();
    }

    /**
     * The filing-person record of the person, or null when the person is not filed.
     */
    public DynamicObject getFilPersonByPerson(Long personId) {
        return filPerManageHelper.queryOne("id,person,recpersontype", new QFilter("person", "=", personId).toArray());
    }
}
