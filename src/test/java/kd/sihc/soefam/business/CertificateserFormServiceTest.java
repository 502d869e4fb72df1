/*
 * Checks CertificateserFormService through the host's form views and records: how the certificate
 * maintenance form opens, how the certificate list filter combines org grants with the data rule,
 * how the grid is refilled from certificate rows, and the OCR license answer. Every test shares
 * one service instance and one close callback, whose action id "certificate" is expected back on
 * the show parameters.
 */
package kd.sihc.soefam.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.formservice.CertificateserFormService;

class CertificateserFormServiceTest extends HostTest {

    private final CertificateserFormService service = new CertificateserFormService();

    private final CloseCallBack callBack = new CloseCallBack(this, "certificate");

    @Test
    void maintenanceFormOpensModallyWithRecordOrParameters() {
        // The pk id variant opens soefam_certificateser modally on record 7 and passes "save"
        // through as the saveOrConFlag custom parameter.
        BaseShowParameter bySelection = service.getFormShowParameter(callBack, 7L, "save");
        assertEquals("soefam_certificateser", bySelection.getFormId());
        assertEquals(7L, bySelection.getPkId());
        assertEquals(ShowType.Modal, bySelection.getOpenStyle().getShowType());
        assertEquals("save", bySelection.getCustomParam("saveOrConFlag"));
        // The map variant turns each entry into a custom parameter and sets no pk id.
        BaseShowParameter byParameters = service.getFormShowParameter(callBack, Collections.singletonMap("iseffective", true));
        assertEquals(true, byParameters.getCustomParam("iseffective"));
        assertNull(byParameters.getPkId());
        assertEquals("certificate", byParameters.getCloseCallBack().getActionId());
    }

    /**
     * The caller's filter id != 0 matches every certificate, so the ids returned show only what
     * the service's own list filter lets through.
     */
    private Object[] listedCertificateIds() {
        ListShowParameter list = service.getCertificateListShowParameter(callBack, "Certificates", new QFilter("id", "!=", 0L));
        assertEquals("soefam_listf7_noselected", list.getFormId());
        assertEquals("soefam_certificate_batch", list.getBillFormId());
        return ids(new HRBaseServiceHelper("soefam_certificate").query("id", list.getListFilterParameter().getFilter().toArray())).toArray();
    }

    @Test
    void certificateListKeepsPermittedOrgsAndTheDataRule() {
        DynamicObject head = save("bos_org", "name", "head");
        DynamicObject branch = save("bos_org", "name", "branch");
        DynamicObject headValid = save("soefam_certificate", "org", head, "effectivestatus", "1");
        DynamicObject branchValid = save("soefam_certificate", "org", branch, "effectivestatus", "1");
        save("soefam_certificate", "org", head, "effectivestatus", "0");
        save("perm_datarule", "user", USER, "entitynum", "soefam_certificate", "field", "effectivestatus", "value", "1");
        save("perm_orggrant", "user", USER, "entitynum", "soefam_certificate", "org", head);
        assertEquals(Arrays.asList(headValid.get("id")), Arrays.asList(listedCertificateIds()));
        // A second grant with no org lifts the org limit while the data rule still applies, so
        // both effective certificates are listed, head first.
        save("perm_orggrant", "user", USER, "entitynum", "soefam_certificate");
        assertEquals(Arrays.asList(headValid.get("id"), branchValid.get("id")), Arrays.asList(listedCertificateIds()));
    }

    @Test
    void gridIsRefilledWithEffectiveCertificatesOnlyWhenAsked() {
        DynamicObject passport = save("soefam_certtype", "name", "passport");
        DynamicObject certificate = record("concerttype", passport);
        DynamicObject valid = record("id", 1L, "certnumber", "E1", "signorg", "Bureau", "effectivestatus", "1", "certificate", certificate);
        DynamicObject expired = record("id", 2L, "certnumber", "E0", "effectivestatus", "0", "certificate", record());
        Map<String, Object> params = new HashMap<>();
        params.put("map", Collections.singletonMap("iseffective", true));
        FormView view = new FormView(service.getFormShowParameter(callBack, params));
        service.initEntity(view, Arrays.asList(valid, null, expired));
        service.initEntity(view, Arrays.asList(valid, null, expired));
        assertEquals(1, view.getModel().getEntryEntity("entryentity").size());
        // fid takes the row's id, signorg is copied as given, and concerttype comes from the
        // nested certificate's type.
        assertEquals(1L, view.getModel().getValue("fid", 0));
        assertEquals("Bureau", view.getModel().getValue("signorg", 0));
        assertEquals(passport.get("id"), view.getModel().getEntryRowEntity("entryentity", 0).get("concerttype.id"));

        // With iseffective false both rows are kept. The expired row's certificate has no type, so
        // its concerttype stays null while its number "E0" is still copied.
        params.put("map", Collections.singletonMap("iseffective", false));
        view = new FormView(service.getFormShowParameter(callBack, params));
        service.initEntity(view, Arrays.asList(valid, expired));
        assertNull(view.getModel().getValue("concerttype", 1));
        assertEquals("E0", view.getModel().getValue("certnumber", 1));
    }

    @Test
    void ocrIsNotLicensedWithoutTheOcrApp() {
        // With no OCR app present in the host, the license check answers false.
        assertFalse(service.getOCRLicense("passport"));
    }
}
