/*
 * Checks the FAApplicationService handlers that drive the application forms: which tabs and
 * buttons are visible, what selecting a tab loads, what follows an operation, how attachments are
 * kept paired between soefam_notgacapply and soefam_notgacapply_self, and how entry-row change
 * flags are cleared. Each test builds a view with bill(), which saves a bill and writes its id
 * into the model. It then calls a static service handler and asserts on visible controls, the
 * shown forms, recorded actions, the page cache or the stored attachment lists.
 */
package kd.sihc.soefam.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.AttachmentMarkEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;

class FAApplicationTabAndAttachmentTest extends HostTest {

    /**
     * Has no overrides; it exists only to fill the plugin argument of afterDoOperationFormHandle.
     */
    private static final AbstractFormPlugin PLUGIN = new AbstractFormPlugin() {
    };

    /**
     * Saves a soefam_faapplication record with the given status and copies its id into the view,
     * so service lookups keyed by that id find a stored bill. One vispersonentity row is added;
     * callers that need more rows add them, so a second row has index 1.
     */
    private static FormView bill(String formId, String billStatus, boolean workflow) {
        FormView view = open(formId);
        view.getModel().setValue("id", save("soefam_faapplication", "billstatus", billStatus).get("id"));
        view.getModel().setValue("billstatus", billStatus);
        view.getModel().setValue("isexistsworkflow", workflow);
        view.getModel().createNewEntryRow("vispersonentity");
        return view;
    }

    /**
     * The register points at the bill and carries a certificate with the given managestatus.
     * billId is returned cast to Long, so it must already hold a Long or the cast throws.
     */
    private static Long register(String entity, Object billId, String registerState, String manageStatus) {
        save(entity, "faapplication", billId, "registerstate", registerState, "certificate", record("managestatus", manageStatus));
        return (Long) billId;
    }

    @Test
    void singlePersonBillShowsApprovalWithWorkflowAndInsightWithRegisters() {
        // Status B with a workflow shows the approval tab and flowchart button but hides the
        // submit-effect button and the insight tab.
        FormView approval = bill("soefam_notgacapply", "B", true);
        FAApplicationService.setTabVisible(approval);
        assertTrue(approval.isVisible("approvaltab") && approval.isVisible("bar_viewflowchart"));
        assertFalse(approval.isVisible("bar_submiteffect") || approval.isVisible("insighttab"));

        // Status C with no workflow, a filed person and a lend-out register (state 1, manage
        // status 4) makes the insight tab visible and active.
        FormView insight = bill("soefam_notgacapply", "C", false);
        insight.getModel().setValue("filpermanage", save("soefam_filpermanage").get("id"));
        register("soefam_certlendoutreg", insight.getModel().getValue("id"), "1", "4");
        FAApplicationService.setTabVisible(insight);
        assertTrue(insight.isVisible("insighttab") && insight.isVisible("otherflex"));
        assertEquals("insighttab", ((Tab) insight.getControl("tabap")).getActiveTab());

        // Once a businessKey custom parameter is present, a second pass hides otherflex and
        // viewinstruction.
        insight.getFormShowParameter().setCustomParam("businessKey", "wf-1");
        FAApplicationService.setTabVisible(insight);
        assertFalse(insight.isVisible("otherflex") || insight.isVisible("viewinstruction"));
    }

    @Test
    void insightAndSightTabsJudgeRegistersByTheirOwnRules() {
        // Each id pairs one register with one outcome: lend-out with state 0 and manage status 1
        // shows insight only, and manage status 3 shows both tabs. A return register with state 0
        // and manage status 5 shows sight only; state 3 shows insight only; state 2 with manage
        // status 1 shows neither. Id 6 has no register and shows no sight tab.
        Long stockedLendOut = register("soefam_certlendoutreg", 1L, "0", "1");
        Long toReturn = register("soefam_certlendoutreg", 2L, "0", "3");
        Long openReturn = register("soefam_certreturnreg", 3L, "0", "5");
        Long otherReturnState = register("soefam_certreturnreg", 4L, "3", "5");
        Long closedReturn = register("soefam_certreturnreg", 5L, "2", "1");
        assertTrue(FAApplicationService.isShowInsightTab(stockedLendOut));
        assertFalse(FAApplicationService.isShowSightTab(stockedLendOut));
        assertTrue(FAApplicationService.isShowInsightTab(toReturn) && FAApplicationService.isShowSightTab(toReturn));
        assertFalse(FAApplicationService.isShowInsightTab(openReturn));
        assertTrue(FAApplicationService.isShowSightTab(openReturn));
        assertTrue(FAApplicationService.isShowInsightTab(otherReturnState));
        assertFalse(FAApplicationService.isShowSightTab(otherReturnState));
        assertFalse(FAApplicationService.isShowInsightTab(closedReturn) || FAApplicationService.isShowSightTab(6L));
    }

    @Test
    void onBusinessBillLoadsInsightWhenAnyPersonIsFiled() {
        // Only the second person row (index 1) is filed, which is still enough to load the insight
        // form.
        FormView view = bill("soefam_onbusabroad", "C", false);
        view.getModel().createNewEntryRow("vispersonentity");
        view.getModel().setValue("visfilpermanage", save("soefam_filpermanage").get("id"), 1);
        Long billId = register("soefam_certreturnreg", view.getModel().getValue("id"), "1", "5");
        FAApplicationService.setOnBusTabVisible(view);
        assertTrue(view.isVisible("insighttab"));
        assertFalse(view.isVisible("approvaltab"));
        // The first shown form is the insight layout, placed in the insighttab container and given
        // the register's bill id.
        FormShowParameter layout = view.getShownForms().get(0);
        assertEquals("soefam_handleinsight", layout.getFormId());
        assertEquals("insighttab", layout.getOpenStyle().getTargetKey());
        assertEquals(billId, layout.getCustomParam("id"));
    }

    @Test
    void selectingInsightLoadsItsFormAndApprovalRefreshes() {
        FormView view = bill("soefam_notgacapply", "C", false);
        // Selecting insight opens a form in the container carrying the bill id. Selecting approval
        // shows no form and records only an update of approvaltab.
        FAApplicationService.tabSelectedHandle(new TabSelectEvent(view, "insighttab"), view);
        FAApplicationService.tabSelectedHandle(new TabSelectEvent(view, "approvaltab"), view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals(view.getModel().getValue("id"), shown.getCustomParam("id"));
        assertEquals(Collections.singletonList("update:approvaltab"), view.getActions());
    }

    /**
     * The returned map keeps the generated uid, so a caller can later mark or remove this exact
     * file.
     */
    private static Map<String, Object> attach(String formId, Object billId, String name, String path) {
        Map<String, Object> file = new HashMap<>();
        file.put("uid", AttachmentServiceHelper.generateUid());
        file.put("name", name);
        file.put("url", path);
        AttachmentServiceHelper.upload(formId, billId, "attachmentpanel", Collections.singletonList(file));
        return file;
    }

    /**
     * Projects one field from each stored attachment, in the order the helper returns them.
     */
    private static List<Object> files(String formId, Object billId, String key) {
        return AttachmentServiceHelper.getAttachments(formId, billId, "attachmentpanel").stream()
                .map(file -> file.get(key)).collect(Collectors.toList());
    }

    /**
     * Wraps an operation key and a success flag into the event the handler receives.
     */
    private static void operate(FormView view, String operateKey, boolean success) {
        FAApplicationService.afterDoOperationFormHandle(new AfterDoOperationEventArgs(operateKey, new OperationResult(success)), view, PLUGIN);
    }

    @Test
    void afterOperationRefreshesTerminatesOrTipsAndMirrorsNewFiles() {
        FormView view = bill("soefam_notgacapply", "C", true);
        // With processstatus 1, a successful termination opens soefam_terfaprocess with a
        // terProcess close callback.
        view.getModel().getDataEntity().set("processstatus", "1");
        operate(view, "donothing_termination", true);
        assertEquals("soefam_terfaprocess", view.getShownForms().get(0).getFormId());
        assertEquals("terProcess", view.getShownForms().get(0).getCloseCallBack().getActionId());
        // With processstatus 3, neither termination attempt nor viewflowchart opens another form.
        // Four actions are recorded overall: the third is a tip and the last invokes refresh.
        view.getModel().getDataEntity().set("processstatus", "3");
        operate(view, "donothing_termination", true);
        operate(view, "donothing_termination", false);
        operate(view, "donothing_viewflowchart", true);
        assertEquals(1, view.getShownForms().size());
        assertEquals(4, view.getActions().size());
        assertTrue(view.getActions().get(2).startsWith("tip:"));
        assertEquals("invoke:refresh", view.getActions().get(3));

        Object billId = view.getModel().getValue("id");
        attach("soefam_notgacapply", billId, "a.pdf", "/files/a.pdf");
        attach("soefam_notgacapply", billId, "b c.pdf", "/files/b c.pdf");
        // The self form already holds a.pdf under a path with doubled slashes, while the main form
        // holds a.pdf and "b c.pdf".
        attach("soefam_notgacapply_self", billId, "a.pdf", "//files//a.pdf");
        // A failed save copies nothing, so the self form still has its single file.
        operate(view, "save", false);
        assertEquals(1, files("soefam_notgacapply_self", billId, "name").size());
        // A successful submit copies only "b c.pdf". The existing a.pdf is not duplicated, and the
        // copy gets its own uid rather than the source's.
        operate(view, "submit", true);
        assertEquals(Arrays.asList("//files//a.pdf", "/files/b c.pdf"), files("soefam_notgacapply_self", billId, "relativeUrl"));
        assertNotEquals(files("soefam_notgacapply", billId, "uid").get(1), files("soefam_notgacapply_self", billId, "uid").get(1));
        // After another successful save, a file named with a percent sign is not copied, so the
        // self form stays at two files.
        attach("soefam_notgacapply", billId, "50%.pdf", "/files/50%.pdf");
        operate(view, "save", true);
        assertEquals(2, files("soefam_notgacapply_self", billId, "name").size());
    }

    @Test
    void removingOrMarkingAFileDoesTheSameToItsPairedCopy() {
        // The self form holds a.pdf. The main form holds b.pdf and an a.pdf whose path has a
        // doubled slash.
        FormView self = bill("soefam_notgacapply_self", "A", false);
        Object billId = self.getModel().getValue("id");
        Map<String, Object> file = attach("soefam_notgacapply_self", billId, "a.pdf", "/files/a.pdf");
        attach("soefam_notgacapply", billId, "b.pdf", "/files/b.pdf");
        attach("soefam_notgacapply", billId, "a.pdf", "/files//a.pdf");
        String uid = (String) file.get("uid");
        // Marking the self copy writes the description onto the paired main a.pdf only; b.pdf
        // keeps a null description.
        FAApplicationService.markHandle(new AttachmentMarkEvent(self, uid, "signed"), self);
        assertEquals(Arrays.asList(null, "signed"), files("soefam_notgacapply", billId, "description"));

        // removeHandle runs before the file is really removed and afterRemoveHandle after. Once
        // that sequence completes, the paired main copy is gone and only b.pdf remains.
        UploadEvent remove = new UploadEvent(self, new Object[]{new HashMap<>(Collections.singletonMap("uid", uid))});
        FAApplicationService.removeHandle(remove, self);
        AttachmentServiceHelper.remove("soefam_notgacapply_self", billId, uid);
        FAApplicationService.afterRemoveHandle(remove, self);
        assertEquals(Collections.singletonList("b.pdf"), files("soefam_notgacapply", billId, "name"));
        // Removing again, with no pair left, leaves an empty string under associatedUid in the
        // page cache.
        FAApplicationService.removeHandle(remove, self);
        assertEquals("", self.getPageCache().get("associatedUid"));
    }

    @Test
    void entryRowsAreMarkedUnchanged() {
        FormView view = open("soefam_notgacapply");
        view.getModel().createNewEntryRow("visaprocessentity");
        // Setting applylend and certtype marks property ordinals 2 and 3 as business-changed.
        view.getModel().setValue("applylend", "1", 0);
        view.getModel().setValue("certtype", 10L, 0);
        DynamicObject row = view.getModel().getEntryRowEntity("visaprocessentity", 0);
        assertTrue(row.getDataEntityState().isBizChanged(2) && row.getDataEntityState().isBizChanged(3));
        // Clears the flags for ordinals 0 through 3 but keeps the values, so applylend still reads
        // "1".
        FAApplicationService.setEntryNotChanged(view.getModel().getDataEntity(), "visaprocessentity");
        for (int ordinal = 0; ordinal < 4; ordinal++) {
            assertFalse(row.getDataEntityState().isBizChanged(ordinal));
        }
        assertEquals("1", row.getString("applylend"));
    }
}
