package kd.sihc.soefam.business.application.external.attachment;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: reads attachment records (bos_attachment).
 */
public class AttachmentQueryServiceHelper {

    private static final HRBaseServiceHelper ATTACHMENT_HELPER = new HRBaseServiceHelper("bos_attachment");

    /**
     * The attachment record with that uid, holding its stored path in ffileid, or null when there is none.
     */
    public static DynamicObject getAttachmentByUid(String uid) {
        return ATTACHMENT_HELPER.queryOne("id,uid,name,ffileid", new QFilter("uid", "=", uid).toArray());
    }
}
