/*
 * Stand-in of the host platform: the attachment service. It keeps bos_attachment records in the store, one
 * per file of a form's record and panel, and hands them out as maps (uid, name, url, relativeUrl,
 * lastModified, description) whose url downloads the stored path.
 */
package kd.bos.servicehelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttachmentServiceHelper {

    private static final HRBaseServiceHelper ATTACHMENTS = new HRBaseServiceHelper("bos_attachment");

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        return Arrays.stream(ATTACHMENTS.query("*", filterOf(formId, pkId).and(new QFilter("attachkey", "=", attachKey)).toArray()))
                .map(AttachmentServiceHelper::toMap).collect(Collectors.toList());
    }

    /**
     * Each map's url is the stored file's path.
     */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject record = ATTACHMENTS.generateEmptyDynamicObject();
            record.set("entitynum", formId);
            record.set("interid", pkId);
            record.set("attachkey", attachKey);
            record.set("uid", attachment.get("uid"));
            record.set("name", attachment.get("name"));
            record.set("ffileid", attachment.get("url"));
            record.set("description", attachment.get("description"));
            Object lastModified = attachment.get("lastModified");
            record.set("lastModified", lastModified == null ? System.currentTimeMillis() : lastModified);
            ATTACHMENTS.saveOne(record);
        }
    }

    public static void remove(String formId, Object pkId, String uid) {
        ATTACHMENTS.deleteByFilter(filterOf(formId, pkId).and(new QFilter("uid", "=", uid)).toArray());
    }

    public static void mark(String uid, String description) {
        DynamicObject record = ATTACHMENTS.queryOne("*", new QFilter("uid", "=", uid).toArray());
        if (record != null) {
            record.set("description", description);
            ATTACHMENTS.saveOne(record);
        }
    }

    public static String generateUid() {
        return "rc-upload-" + UUID.randomUUID();
    }

    private static QFilter filterOf(String formId, Object pkId) {
        return new QFilter("entitynum", "=", formId).and(new QFilter("interid", "=", pkId));
    }

    private static Map<String, Object> toMap(DynamicObject record) {
        Map<String, Object> attachment = new HashMap<>(8);
        String path = record.getString("ffileid");
        attachment.put("uid", record.get("uid"));
        attachment.put("name", record.get("name"));
        attachment.put("relativeUrl", path);
        attachment.put("lastModified", record.get("lastModified"));
        attachment.put("description", record.get("description"));
        try {
            attachment.put("url", "/attachment/download.do?path=" + URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return attachment;
    }
}
