package kd.sihc.soefam.common.utils;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Description: permission filters of the current user.
 */
public class PermissionUtils {

    /**
     * "orgField in (the orgs permitted to the current user on the entity)", or null when all orgs are.
     */
    public static QFilter getUserHasPermOrgs(String entityNumber, String orgField) {
        Set<Long> orgIds = PermissionServiceHelper.getPermOrgIds(UserServiceHelper.getCurrentUserId(), entityNumber);
        return orgIds == null ? null : new QFilter(orgField, "in", orgIds);
    }
}
