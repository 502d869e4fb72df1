/*
 * Stand-in of the host platform: the attachment panel of a form, showing the attachments that the
 * attachment service keeps for the form's record.
 */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {

    private final IFormView view;

    public AttachmentPanel(String key, IFormView view) {
        super(key);
        this.view = view;
    }

    public List<Map<String, Object>> getAttachmentData() {
        return AttachmentServiceHelper.getAttachments(view.getEntityId(), view.getModel().getValue("id"), getKey());
    }

    public void remove(Map<String, Object> attachment) {
        AttachmentServiceHelper.remove(view.getEntityId(), view.getModel().getValue("id"), (String) attachment.get("uid"));
    }
}
