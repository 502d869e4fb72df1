/*
 * Stand-in of the host platform: an open form, keeping what a person would see of it: the forms it
 * showed, which controls are visible, and, in order, the operations invoked, views updated, form actions
 * sent, notifications and downloads.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    private static final AtomicLong PAGES = new AtomicLong();

    private final FormShowParameter formShowParameter;

    private final FormModel model;

    private final String pageId = "page" + PAGES.incrementAndGet();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, Boolean> visible = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<String> actions = new ArrayList<>();

    private final Map<String, String> pageCache = new HashMap<>();

    private IFormView parentView;

    public FormView(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        this.model = new FormModel(formShowParameter.getFormId());
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public FormModel getModel() {
        return model;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, name -> {
            String type = model.getMetadata("control." + name);
            if ("Tab".equals(type)) {
                return new Tab(name);
            }
            return "AttachmentPanel".equals(type) ? new AttachmentPanel(name, this) : new Control(name);
        });
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        for (String key : keys) {
            visible.put(key, isVisible);
        }
    }

    /**
     * Null while no plugin has set the control's visibility.
     */
    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Only records the parameter. Unlike the host, it opens no form.
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void sendFormAction(IFormView view) {
        actions.add("sendFormAction:" + view.getPageId());
    }

    @Override
    public void invokeOperation(String operateKey) {
        // Only logs the key. Unlike the host, which runs the form operation, it executes and saves
        // nothing.
        actions.add("invoke:" + operateKey);
    }

    @Override
    public void updateView(String key) {
        actions.add("update:" + key);
    }

    @Override
    public void showTipNotification(String message) {
        actions.add("tip:" + message);
    }

    @Override
    public void showErrorNotification(String message) {
        actions.add("error:" + message);
    }

    @Override
    public void download(String url) {
        // Only logs the url. Unlike the host, it sends no file to the browser.
        actions.add("download:" + url);
    }

    public List<String> getActions() {
        return actions;
    }

    @Override
    public Map<String, String> getPageCache() {
        return pageCache;
    }
}
