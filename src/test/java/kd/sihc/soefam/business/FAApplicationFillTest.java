/*
 * Checks the static helpers of FAApplicationService against seeded HR master data, templates,
 * attachments and bills on the application forms. Each test opens a form view, calls one or two
 * helpers the way a form plugin event would, and asserts on model values, shown forms and view
 * actions. Several tests call a helper twice to show that it refills or clears fields instead of
 * adding to them.
 */
package kd.sihc.soefam.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.rpc.HRCSRpcConstants;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;

class FAApplicationFillTest extends HostTest {

    /**
     * Uploads one file record with a fresh uid, a display name and a stored path under the given
     * attachment key of the record.
     */
    private static void attach(String formId, Object pkId, String key, String name, String path) {
        Map<String, Object> file = new HashMap<>();
        file.put("uid", AttachmentServiceHelper.generateUid());
        file.put("name", name);
        file.put("url", path);
        AttachmentServiceHelper.upload(formId, pkId, key, Collections.singletonList(file));
    }

    @Test
    void billOpensReadOnlyInTheFormOfItsType() {
        String[] forms = {"soefam_notgacapply", "soefam_proutbapply", "soefam_onbusabroad"};
        for (String type : new String[]{"A", "B", "C"}) {
            BillShowParameter parameter = FAApplicationService.getBillShowParameter((Long) save("soefam_faapplication", "applyformtype", type).get("id"));
            assertEquals(forms[type.charAt(0) - 'A'], parameter.getFormId());
            assertEquals(ShowType.MainNewTabPage, parameter.getOpenStyle().getShowType());
        }
    }

    @Test
    void employeeFillsPersonOrgAndFilingFieldsOrClearsFiling() {
        DynamicObject org = save("bos_org", "name", "head");
        DynamicObject li = save("hrpi_person", "name", "Li Lei");
        DynamicObject han = save("hrpi_person", "name", "Han Mei");
        DynamicObject liEmployee = save("hrpi_depemp", "person", li);
        DynamicObject hanEmployee = save("hrpi_depemp", "person", han);
        save("hrpi_empposorgrel", "depemp", liEmployee, "person", li, "adminorg", org, "company", org, "position", record("id", 9L));
        save("hrpi_empposorgrel", "depemp", hanEmployee, "person", han, "adminorg", org);
        DynamicObject filing = save("soefam_filpermanage", "person", li, "recpersontype", record("id", 5L));
        FormView view = open("soefam_notgacapply");
        FormModel model = view.getModel();
        // The helper writes the visiting person into row 0 of vispersonentity, so that row is
        // created first.
        model.createNewEntryRow("vispersonentity");
        FAApplicationService.personInfoAssignment(liEmployee, view);
        assertEquals("Li Lei", model.getDataEntity().getString("person.name"));
        assertEquals(filing.get("id"), model.getDataEntity().get("filpermanage.id"));
        assertEquals(5L, model.getValue("visrecpersontype", 0));
        assertEquals(li.get("id"), model.getEntryRowEntity("vispersonentity", 0).get("visperson.id"));
        assertEquals(org.get("id"), model.getValue("admorg"));
        assertEquals(9L, model.getValue("position"));
        // For Han Mei the filing fields on the header and in row 0 become null, and the same row 0
        // is reused with Han Mei as the visiting person.
        FAApplicationService.personInfoAssignment(hanEmployee, view);
        assertNull(model.getValue("filpermanage"));
        assertNull(model.getValue("visfilpermanage", 0));
        assertEquals("Han Mei", model.getEntryRowEntity("vispersonentity", 0).getString("visperson.name"));
    }

    @Test
    void contactAndBaseInfoComeFromHrMasterData() {
        DynamicObject li = save("hrpi_person", "name", "Li Lei", "number", "P1", "gender", record("id", 1L), "birthday", new Date(0));
        DynamicObject han = save("hrpi_person", "name", "Han Mei");
        save("hrpi_percontact", "person", li, "phone", "138");
        save("hrpi_perregion", "person", li, "politicalstatus", record("id", 3L), "nativeplace", "Hangzhou");
        FormView view = open("soefam_notgacapply");
        FAApplicationService.setContactInfo(view, li);
        FAApplicationService.setContactInfo(view, han);
        assertEquals("Han Mei", view.getModel().getValue("recipient"));
        assertEquals("138", view.getModel().getValue("telephone"));
        // A person with no contact rows yields null rather than an empty map.
        assertNull(FAApplicationService.getContactInfoMap(Collections.singletonList(han.getString("id"))));

        // The base info fills number, gender id 1, birthday, political status id 3 and native
        // place from the person and the person's region row.
        FAApplicationService.personBaseInfoAssignment(view, li);
        assertEquals("P1", view.getModel().getValue("number"));
        assertEquals(1L, view.getModel().getValue("gender"));
        assertEquals(new Date(0), view.getModel().getValue("birthday"));
        assertEquals(3L, view.getModel().getValue("politicalstatus"));
        assertEquals("Hangzhou", view.getModel().getValue("nativeplace"));
    }

    @Test
    void materialEntryListsTheTemplatesOfOrgAndTypeWithTheirFiles() {
        DynamicObject org = save("bos_org", "name", "head");
        DynamicObject withFile = save("soefam_famaterialtpl", "org", org, "assapply", "A", "ismustupload", "0");
        save("soefam_famaterialtpl", "org", org, "assapply", "A", "ismustupload", "0");
        save("soefam_famaterialtpl", "org", org, "assapply", "B", "ismustupload", "1");
        attach("soefam_famaterialtpl", withFile.get("id"), "materialattachment", "form.pdf", "/tpl/form.pdf");
        FormView view = open("soefam_notgacapply");
        view.getModel().setValue("org", org.get("id"));
        FAApplicationService.faMaterialAssignment(view, "A");
        FAApplicationService.faMaterialAssignment(view, "A");
        assertEquals(2, view.getModel().getEntryEntity("famaterialentity").size());
        assertEquals("form.pdf", view.getModel().getValue("materialdownload", 0));
        assertEquals("", view.getModel().getValue("materialdownload", 1));
        assertTrue(view.isVisible("famaterialentityflex"));
        // No template has type C, and the helper hides the material panel.
        FAApplicationService.faMaterialAssignment(view, "C");
        assertFalse(view.isVisible("famaterialentityflex"));

        // The mobile variant fills the same two rows but keeps the panel hidden and the download
        // cells empty until faMaterialDownload runs.
        FormView mobile = open("soefam_notgacapply");
        mobile.getModel().setValue("org", org.get("id"));
        FAApplicationService.faMaterialAssignmentMob(mobile, "A");
        assertEquals(2, mobile.getModel().getEntryEntity("famaterialentity").size());
        assertFalse(mobile.isVisible("famaterialentityflex"));
        FAApplicationService.faMaterialDownload(mobile);
        assertEquals("form.pdf", mobile.getModel().getValue("materialdownload", 0));
        assertTrue(mobile.isVisible("famaterialentityflex"));
    }

    @Test
    void materialCellDownloadsTheTemplateFileOrTellsItIsGone() {
        DynamicObject org = save("bos_org", "name", "head");
        DynamicObject withFile = save("soefam_famaterialtpl", "org", org, "assapply", "A");
        save("soefam_famaterialtpl", "org", org, "assapply", "A");
        attach("soefam_famaterialtpl", withFile.get("id"), "materialattachment", "form.pdf", "/tpl/my form.pdf");
        FormView view = open("soefam_notgacapply");
        view.getModel().setValue("org", org.get("id"));
        FAApplicationService.faMaterialAssignment(view, "A");
        CellClickEvent click = new CellClickEvent(view, "materialdownload");
        FAApplicationService.downFAMaterial(click, view);
        view.getModel().setEntryCurrentRowIndex("famaterialentity", 1);
        FAApplicationService.downFAMaterial(click, view);
        // Two clicks give a single download action, so the row without a file adds nothing. The
        // path is URL-encoded: "/" becomes %2F and the space becomes +.
        assertEquals(Collections.singletonList("download:/attachment/download.do?path=%2Ftpl%2Fmy+form.pdf"), view.getActions());
        // Deleting the attachment record leaves the template pointing at a file that is gone, and
        // the next click on row 0 records an error action.
        new HRBaseServiceHelper("bos_attachment").deleteByFilter(new QFilter("name", "=", "form.pdf").toArray());
        view.getModel().setEntryCurrentRowIndex("famaterialentity", 0);
        FAApplicationService.downFAMaterial(click, view);
        assertTrue(view.getActions().get(1).startsWith("error:"));
    }

    @Test
    void newSelfServiceBillGetsTheUsersOrgEmployeeAndNumber() {
        DynamicObject li = save("hrpi_person", "name", "Li Lei", "user", USER);
        DynamicObject employee = save("hrpi_depemp", "person", li);
        DynamicObject adminOrg = save("bos_org", "name", "dept");
        DynamicObject hrBu = save("bos_org", "name", "hr unit");
        save("hrpi_empposorgrel", "depemp", save("hrpi_depemp", "person", li), "person", li, "adminorg", adminOrg, "isprimary", false);
        save("hrpi_empposorgrel", "depemp", employee, "person", li, "adminorg", adminOrg, "isprimary", true);
        save("hrcs_hrbubiztype", "adminorg", adminOrg, "biztype", HRCSRpcConstants.BIZ_TYPE, "bizobjtype", HRCSRpcConstants.BIZ_OBJ_TYPE, "hrbu", hrBu);
        FormView view = open("soefam_notgacapply");
        FAApplicationService.selfBeforeBindDataHandle(view, "soefam_notgacapply");
        assertEquals(hrBu.get("id"), view.getModel().getDataEntity().get("org.id"));
        assertEquals(employee.get("id"), view.getModel().getDataEntity().get("depemp.id"));
        assertTrue(((String) view.getModel().getValue("billno")).startsWith("SOEFAM_NOTGACAPPLY"));

        // In VIEW status the helper keeps the existing bill number.
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);
        view.getModel().setValue("billno", "kept");
        FAApplicationService.selfBeforeBindDataHandle(view, "soefam_notgacapply");
        assertEquals("kept", view.getModel().getValue("billno"));
    }

    /**
     * Runs the submit check of the private or the not-GAC form on a bill with the given number and
     * id, and reports whether the number was replaced.
     */
    private static boolean renewed(boolean privateForm, String billNo, Object billId) {
        FormView view = open(privateForm ? "soefam_proutbapply" : "soefam_notgacapply");
        view.getModel().setValue("billno", billNo);
        view.getModel().setValue("id", billId);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new FormOperate("submit"));
        if (privateForm) {
            FAApplicationService.prSelfBeforeDoOperationFormHandle(args, view);
        } else {
            FAApplicationService.notGacSelfBeforeDoOperationFormHandle(args, view);
        }
        return !billNo.equals(view.getModel().getValue("billno"));
    }

    @Test
    void numberUsedByAnotherBillOfTheTypeIsRenewed() {
        Object privateBill = save("soefam_faapplication", "billno", "N1", "applyformtype", "B").get("id");
        Object notGacBill = save("soefam_faapplication", "billno", "N2", "applyformtype", "A").get("id");
        assertTrue(renewed(true, "N1", 2L));
        assertTrue(renewed(false, "N2", 2L));
        assertFalse(renewed(true, "N1", privateBill));
        assertFalse(renewed(false, "N2", notGacBill));
        assertFalse(renewed(false, "N1", 2L));
    }

    @Test
    void selfServiceListShowsOnlyBillsOfTheUsersPerson() {
        DynamicObject li = save("hrpi_person", "name", "Li Lei", "user", USER);
        DynamicObject liBill = save("soefam_faapplication", "vispersonentity", rows(record("visperson", li)));
        save("soefam_faapplication", "vispersonentity", rows(record("visperson", save("hrpi_person", "name", "Han Mei"))));
        SetFilterEvent event = new SetFilterEvent();
        FAApplicationService.selfSetFilterHandle(event);
        HRBaseServiceHelper bills = new HRBaseServiceHelper("soefam_faapplication");
        assertEquals(ids(liBill), ids(bills.query("id", event.getCustomQFilters().get(0).toArray())));
        UserServiceHelper.signIn(99L);
        SetFilterEvent stranger = new SetFilterEvent();
        FAApplicationService.selfSetFilterHandle(stranger);
        assertEquals(0, bills.query("id", stranger.getCustomQFilters().get(0).toArray()).length);
    }

    @Test
    void instructionsOpenForTheBillType() {
        FormView view = open("soefam_notgacapply");
        view.getModel().setValue("applyformtype", "B");
        FAApplicationService.clickHandle(new EventObject(view.getControl("btnok")), view);
        FAApplicationService.clickHandle(new EventObject(view.getControl("viewinstruction")), view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals(1, view.getShownForms().size());
        assertEquals("soefam_instruction", shown.getFormId());
        assertEquals("B", shown.getCustomParam("applyformtype"));
    }

    @Test
    void draftsOfOtherCreatorsCannotBeViewed() {
        HyperLinkClickArgs[] clicks = {new HyperLinkClickArgs(), new HyperLinkClickArgs(), new HyperLinkClickArgs()};
        Object[] bills = {save("soefam_faapplication", "auditstatus", "A", "creator", record("id", 12L)).get("id"),
            save("soefam_faapplication", "auditstatus", "A", "creator", record("id", USER)).get("id"),
            save("soefam_faapplication", "auditstatus", "C", "creator", record("id", 12L)).get("id")};
        ListView list = new ListView(new FormShowParameter());
        for (int i = 0; i < bills.length; i++) {
            list.selectRow(bills[i]);
            FAApplicationService.isCanBeViewed(clicks[i], list);
        }
        assertTrue(clicks[0].isCancel());
        assertFalse(clicks[1].isCancel() || clicks[2].isCancel());
        assertEquals(1, list.getActions().size());
    }

    @Test
    void typeChangeClearsFieldsAndAttachments() {
        FormView view = open("soefam_notgacapply");
        view.getModel().setValue("id", 5L);
        for (String field : new String[]{"idno", "roadcountry", "recipient", "telephone"}) {
            view.getModel().setValue(field, "x");
        }
        attach("soefam_notgacapply", 5L, "attachmentpanel", "a.pdf", "/a.pdf");
        attach("soefam_notgacapply", 5L, "attachmentpanel", "b.pdf", "/b.pdf");
        FAApplicationService.clearFieldValue(view, "A");
        assertNull(view.getModel().getValue("idno"));
        assertEquals("x", view.getModel().getValue("roadcountry"));
        assertNull(view.getModel().getValue("recipient"));
        assertEquals("0", view.getModel().getValue("certrecmethod"));
        assertTrue(AttachmentServiceHelper.getAttachments("soefam_notgacapply", 5L, "attachmentpanel").isEmpty());
    }

    @Test
    void mobilePersonPageOpensForASavedBillOnly() {
        FormView view = open("soefam_notgacapply");
        view.getModel().setValue("id", save("soefam_faapplication", "applyformtype", "A").get("id"));
        FAApplicationService.showMobPersonInfoPage(view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("soefam_personinfo_m", shown.getFormId());
        assertEquals(view.getModel().getValue("id"), shown.getCustomParam("id"));
        assertEquals("center", shown.getOpenStyle().getCustParam().get("position"));
        view.getModel().setValue("id", 1L);
        FAApplicationService.showMobPersonInfoPage(view);
        assertEquals(1, view.getShownForms().size());
        assertTrue(view.getActions().get(0).startsWith("error:"));
    }

    /**
     * Builds a not-GAC view with the business type, lend flag and a preset concerttype holding one
     * value (7). Each row triple sets ischecked, applylend and certtype on a new visaprocessentity
     * row.
     */
    private static FormView visaBill(String businessType, String lendCard, Object[]... rows) {
        FormView view = open("soefam_notgacapply");
        view.getModel().setValue("businesstype", businessType);
        view.getModel().setValue("lendcard", lendCard);
        view.getModel().setValue("concerttype", new Object[]{7L});
        for (Object[] row : rows) {
            int index = view.getModel().createNewEntryRow("visaprocessentity");
            view.getModel().setValue("ischecked", row[0], index);
            view.getModel().setValue("applylend", row[1], index);
            view.getModel().setValue("certtype", row[2], index);
        }
        return view;
    }

    @Test
    void lendCardAndCertificateTypesFollowTheVisaRows() {
        FormView lending = visaBill("1", "0", new Object[]{false, "1", 20L}, new Object[]{true, "0", 30L});
        FAApplicationService.setIsLendCard(lending);
        assertEquals("1", lending.getModel().getValue("lendcard"));
        FormView notLending = visaBill("1", "1", new Object[]{true, "0", 30L});
        FAApplicationService.setIsLendCard(notLending);
        assertEquals("0", notLending.getModel().getValue("lendcard"));

        // For business type "2" the visa rows are removed and the preset concerttype stays with
        // its one value.
        FormView otherBusiness = visaBill("2", "1", new Object[]{true, "1", 10L});
        FAApplicationService.setMulConcertType(otherBusiness);
        assertTrue(otherBusiness.getModel().getEntryEntity("visaprocessentity").isEmpty());
        assertEquals(1, ((DynamicObjectCollection) otherBusiness.getModel().getValue("concerttype")).size());
        // With lendcard "0" the certificate types are cleared, even though a checked lending row
        // exists.
        FormView noLend = visaBill("1", "0", new Object[]{true, "1", 10L});
        FAApplicationService.setMulConcertType(noLend);
        assertNull(noLend.getModel().getValue("concerttype"));
        // Only rows both checked and with applylend "1" give certificate types: 10 is kept, while
        // 20 (unchecked) and 30 (applylend "0") are dropped.
        FormView lend = visaBill("1", "1", new Object[]{true, "1", 10L}, new Object[]{false, "1", 20L}, new Object[]{true, "0", 30L});
        FAApplicationService.setMulConcertType(lend);
        assertEquals(ids(record("id", 10L)), ids(((DynamicObjectCollection) lend.getModel().getValue("concerttype")).toArray(new DynamicObject[0])));
        // With no row both checked and lending, concerttype ends null rather than empty.
        FormView lendNone = visaBill("1", "1", new Object[]{false, "1", 20L});
        FAApplicationService.setMulConcertType(lendNone);
        assertNull(lendNone.getModel().getValue("concerttype"));
    }
}
