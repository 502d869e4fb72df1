package kd.sihc.soefam.business.application.external.hrmp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description: HR master data (people, employee-org relations, info sets, HR business units) as maps. A
 * record becomes a map of its fields, a referenced record is given by its id under "field_id" and a date
 * as yyyy-MM-dd.
 */
public class HrmpExternalService {

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    private static final HRBaseServiceHelper HR_BU_BIZ_TYPE_HELPER = new HRBaseServiceHelper("hrcs_hrbubiztype");

    /**
     * The info sets that queryEmployeeInfo answers for each person.
     */
    private static final List<String> EMPLOYEE_INFO_SETS = Arrays.asList("hrpi_percontact", "hrpi_perregion");

    /**
     * The current user's data rule on the entity, or null when none applies.
     */
    public static QFilter getDataRule(String entityNumber) {
        return PermissionServiceHelper.getDataRule(UserServiceHelper.getCurrentUserId(), entityNumber);
    }

    /**
     * The employee-org relation of an employee (person_id, adminorg_id, company_id, position_id).
     */
    public static Map<String, Object> getEmpOrgrel(Long depEmpId) {
        return toMap(EMP_POS_ORG_REL_HELPER.queryOne("person,adminorg,company,position",
                new QFilter("depemp", "=", depEmpId).toArray()));
    }

    /**
     * The primary employee-org relation of a person (depemp_id, adminorg_id, ...).
     */
    public static Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        QFilter filter = new QFilter("person", "=", personId).and(new QFilter("isprimary", "=", Boolean.TRUE));
        return toMap(EMP_POS_ORG_REL_HELPER.queryOne("depemp,person,adminorg,company,position", filter.toArray()));
    }

    /**
     * The person's base info (gender_id, birthday as yyyy-MM-dd, ...), or null when there is no such person.
     */
    public static Map<String, Object> getPersonBaseInfo(Long personId) {
        return toMap(PERSON_HELPER.queryOne("name,number,gender,birthday", new QFilter("id", "=", personId).toArray()));
    }

    /**
     * The person's rows of one info set, such as hrpi_perregion.
     */
    public static List<Map<String, Object>> listPersonAttachs(Long personId, String infoSet) {
        return Arrays.stream(new HRBaseServiceHelper(infoSet).query("*", new QFilter("person", "=", personId).toArray()))
                .map(HrmpExternalService::toMap).collect(Collectors.toList());
    }

    /**
     * For each person id in "identifyId", keyed by that id, the person's rows of each info set, keyed by
     * the info set's name.
     */
    public static Map<String, Map<String, Object>> queryEmployeeInfo(Map<String, Object> param) {
        Map<String, Map<String, Object>> employeeInfo = new HashMap<>(16);
        for (Object personId : (List<?>) param.get("identifyId")) {
            Map<String, Object> infoSets = new HashMap<>(4);
            for (String infoSet : EMPLOYEE_INFO_SETS) {
                infoSets.put(infoSet, listPersonAttachs(Long.valueOf(personId.toString()), infoSet));
            }
            employeeInfo.put(personId.toString(), infoSets);
        }
        return employeeInfo;
    }

    /**
     * The current user's person: success, and data holding the person id under "person".
     */
    public static Map<String, Object> getPersonModelId() {
        DynamicObject person = PERSON_HELPER.queryOne("id", new QFilter("user", "=", UserServiceHelper.getCurrentUserId()).toArray());
        Map<String, Object> personModel = new HashMap<>(4);
        personModel.put("success", person != null);
        if (person != null) {
            personModel.put("data", Collections.singletonMap("person", person.getLong("id")));
        }
        return personModel;
    }

    /**
     * The HR business units that serve each admin org for its business types and the business object
     * type, one map holding hrBuId each.
     */
    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgBizTypes, String bizObjType) {
        List<Map<String, Long>> hrBus = new ArrayList<>(10);
        orgBizTypes.forEach((adminOrgId, bizTypes) -> {
            QFilter filter = new QFilter("adminorg", "=", adminOrgId).and(new QFilter("biztype", "in", bizTypes))
                    .and(new QFilter("bizobjtype", "=", bizObjType));
            for (DynamicObject hrBuBizType : HR_BU_BIZ_TYPE_HELPER.query("adminorg,hrbu", filter.toArray())) {
                hrBus.add(Collections.singletonMap("hrBuId", hrBuBizType.getLong("hrbu.id")));
            }
        });
        return hrBus;
    }

    private static Map<String, Object> toMap(DynamicObject record) {
        if (record == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(16);
        for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
            Object value = record.get(property.getName());
            if (value instanceof DynamicObject) {
                map.put(property.getName() + "_id", ((DynamicObject) value).get("id"));
            } else if (value instanceof Date) {
                map.put(property.getName(), new SimpleDateFormat("yyyy-MM-dd").format(value));
            } else {
                map.put(property.getName(), value);
            }
        }
        return map;
    }
}
