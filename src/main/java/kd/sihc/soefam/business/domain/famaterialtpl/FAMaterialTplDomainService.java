package kd.sihc.soefam.business.domain.famaterialtpl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: domain service of the material templates (soefam_famaterialtpl).
 */
public class FAMaterialTplDomainService {

    private static final HRBaseServiceHelper MATERIAL_TPL_HELPER = new HRBaseServiceHelper("soefam_famaterialtpl");

    /**
     * The material templates of an org for an apply form type.
     */
    public static List<DynamicObject> getFAMaterialTplByOrgAndType(Long orgId, String assApply) {
        QFilter filter = new QFilter("org", "=", orgId).and(new QFilter("assapply", "=", assApply));
        return Arrays.asList(MATERIAL_TPL_HELPER.query("id,ismustupload", filter.toArray()));
    }
}
