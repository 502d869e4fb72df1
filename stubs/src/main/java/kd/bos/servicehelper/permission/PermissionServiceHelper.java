/*
 * Stand-in of the host platform's permission service, reading grants from the store: perm_orggrant
 * (user, entitynum, org; a grant without org covers all orgs) and perm_datarule (user, entitynum, field,
 * value: the user sees only records whose field has that value).
 */
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {

    /**
     * The ids of the orgs granted to the user for the entity, or null when all orgs are.
     */
    public static Set<Long> getPermOrgIds(long userId, String entityNumber) {
        Set<Long> orgIds = new HashSet<>();
        for (DynamicObject grant : grantsOf("perm_orggrant", userId, entityNumber)) {
            if (grant.get("org") == null) {
                return null;
            }
            orgIds.add(grant.getLong("org.id"));
        }
        return orgIds;
    }

    /**
     * The user's data rules for the entity joined by and, or null when there are none.
     */
    public static QFilter getDataRule(long userId, String entityNumber) {
        QFilter rule = null;
        for (DynamicObject grant : grantsOf("perm_datarule", userId, entityNumber)) {
            QFilter filter = new QFilter(grant.getString("field"), "=", grant.get("value"));
            rule = rule == null ? filter : rule.and(filter);
        }
        return rule;
    }

    private static DynamicObject[] grantsOf(String entity, long userId, String entityNumber) {
        return new HRBaseServiceHelper(entity).query("*",
                new QFilter("user", "=", userId).and(new QFilter("entitynum", "=", entityNumber)).toArray());
    }
}
