/*
 * Stand-in of the host platform: the view of an open form, as the plugins see it.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void invokeOperation(String operateKey);

    void updateView(String key);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void download(String url);

    Map<String, String> getPageCache();
}
