/*
 * Stand-in of the host platform: the cadre records (soebs_cadrefile: person, effective) of the store.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CadreInfoConsumerHelper {

    public static DynamicObject[] getCadreByPersonIdsEffect(List<Long> personIds) {
        return new HRBaseServiceHelper("soebs_cadrefile").query("person",
                new QFilter("person", "in", personIds).and(new QFilter("effective", "=", Boolean.TRUE)).toArray());
    }
}
