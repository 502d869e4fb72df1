/*
 * The host's part of a run: fills the stand-in store with a few records, signs a user in, opens stand-in
 * views of soefam_notgacapply and soefam_certificateser, calls some of the services as their form plugins
 * would, and prints what each did.
 */
package kd.sihc.soefam.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;
import kd.sihc.soefam.business.domain.license.LicenseService;
import kd.sihc.soefam.business.formservice.CertificateserFormService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;

public class ExampleRun {

    /**
     * Seeds the records, signs in as user 11 and then drives the services in the order a form
     * would: person fields first, then contact, materials and tabs, then the certificate grid and
     * the license check. Each result is printed straight after its call.
     */
    public static void main(String[] args) {
        DynamicObject org = save("bos_org", "name", "Head office");
        DynamicObject passport = save("soefam_certtype", "name", "Passport");
        // Li Lei's user 11 is the id passed to signIn below, so every lookup of the current user's
        // person resolves to Li Lei.
        DynamicObject li = save("hrpi_person", "name", "Li Lei", "number", "P001", "user", 11L, "birthday", new Date());
        DynamicObject han = save("hrpi_person", "name", "Han Mei", "number", "P002", "user", 12L);
        DynamicObject liEmployee = save("hrpi_depemp", "person", li);
        DynamicObject hanEmployee = save("hrpi_depemp", "person", han);
        // A primary relation that names the employee, admin org and company. personInfoAssignment
        // finds it by depemp and copies the org fields from it.
        save("hrpi_empposorgrel", "depemp", liEmployee, "person", li, "adminorg", org, "company", org, "isprimary", true);
        save("hrpi_empposorgrel", "depemp", hanEmployee, "person", han, "adminorg", org, "company", org, "isprimary", true);
        save("hrpi_percontact", "person", li, "phone", "13800000001");
        save("hrpi_perregion", "person", li, "nativeplace", "Hangzhou");
        // Only Li Lei has a filing record, so filling the person fields links a filing record for
        // him.
        save("soefam_filpermanage", "person", li);
        // The template's org and "A" match the org set on the view and the type passed to
        // faMaterialAssignment, so exactly this template becomes the one material row.
        DynamicObject template = save("soefam_famaterialtpl", "org", org, "assapply", "A", "ismustupload", "1");
        Map<String, Object> file = new HashMap<>();
        file.put("uid", AttachmentServiceHelper.generateUid());
        file.put("name", "passport-form.pdf");
        file.put("url", "/templates/passport-form.pdf");
        // The file goes under materialattachment on the template, and faMaterialAssignment shows
        // its name in the download cell of the row.
        AttachmentServiceHelper.upload("soefam_famaterialtpl", template.get("id"), "materialattachment", Collections.singletonList(file));
        DynamicObject visaRow = new DynamicObject();
        visaRow.set("ischecked", true);
        visaRow.set("certpromattertype", "1");
        visaRow.set("certtype", passport);
        DynamicObjectCollection visaRows = new DynamicObjectCollection();
        visaRows.add(visaRow);
        DynamicObject bill = save("soefam_faapplication", "billno", "NGA-1", "billstatus", "C", "businesstype", "1",
                "applyformtype", "A", "person", li, "auditdate", new Date(), "visaprocessentity", visaRows);
        // managestatus "2" is the key of CertManageStatusEnum.STATUS_TOLENTOUT; effectivestatus
        // "1" marks the certificate as effective, unlike Han Mei's certificate with "0".
        DynamicObject certificate = save("soefam_certificate", "person", li, "concerttype", passport, "org", org,
                "certnumber", "E12345678", "effectivestatus", "1", "managestatus", "2");
        save("soefam_certificate", "person", han, "concerttype", passport, "org", org, "effectivestatus", "0");
        // Links the bill to Li Lei's certificate with registerstate "0", so the bill has a
        // lend-out register for getNewCertIds to work from.
        save("soefam_certlendoutreg", "faapplication", bill.get("id"), "registerstate", "0", "certificate", certificate);

        // Must come before the services run, because they resolve the person, data rules and
        // permitted orgs from the current user.
        UserServiceHelper.signIn(11L);
        FormView billView = open("soefam_notgacapply");
        billView.getModel().setValue("id", bill.get("id"));
        billView.getModel().setValue("billstatus", "C");
        billView.getModel().setValue("isexistsworkflow", false);
        billView.getModel().setValue("org", org.get("id"));
        // personInfoAssignment writes visperson into row 0 of vispersonentity, so that row has to
        // exist before the call.
        billView.getModel().createNewEntryRow("vispersonentity");

        FAApplicationService.personInfoAssignment(liEmployee, billView);
        System.out.println("personInfoAssignment: person " + billView.getModel().getDataEntity().getString("person.name")
                + ", filing record " + billView.getModel().getDataEntity().get("filpermanage.id")
                + ", admin org " + billView.getModel().getValue("adminorg"));
        FAApplicationService.setContactInfo(billView, li);
        System.out.println("setContactInfo: recipient " + billView.getModel().getValue("recipient")
                + ", telephone " + billView.getModel().getValue("telephone"));
        FAApplicationService.faMaterialAssignment(billView, "A");
        System.out.println("faMaterialAssignment: " + billView.getModel().getEntryEntity("famaterialentity").size()
                + " material row, download " + billView.getModel().getValue("materialdownload", 0)
                + ", panel visible " + billView.isVisible("famaterialentityflex"));
        FAApplicationService.setTabVisible(billView);
        System.out.println("setTabVisible: insight tab visible " + billView.isVisible("insighttab")
                + ", approval tab visible " + billView.isVisible("approvaltab"));

        FaApplyDomainService faApplyDomainService = new FaApplyDomainService();
        // Li Lei's certificate id is printed beside the result so the two can be compared by eye.
        System.out.println("getNewCertIds: " + faApplyDomainService.getNewCertIds()
                + " (certificate of Li Lei: " + certificate.get("id") + ")");

        CertificateserFormService certificateserFormService = new CertificateserFormService();
        Map<String, Object> params = new HashMap<>();
        // The flags sit under the "map" key. With iseffective true, initEntity keeps only
        // effective rows.
        params.put("map", Collections.singletonMap("iseffective", true));
        FormShowParameter certificateParameter = certificateserFormService.getFormShowParameter(null, params);
        FormView certificateView = new FormView(certificateParameter);
        // Two rows for the same certificate, one effective ("1") and one not ("0"); with
        // iseffective true the grid ends with just the first.
        DynamicObject effective = certificateDetail(certificate, "1");
        DynamicObject expired = certificateDetail(certificate, "0");
        certificateserFormService.initEntity(certificateView, Arrays.asList(effective, expired));
        System.out.println("initEntity: " + certificateView.getModel().getEntryEntity("entryentity").size()
                + " effective certificate in the grid, number " + certificateView.getModel().getValue("certnumber", 0));
        System.out.println("getOCRLicense: " + certificateserFormService.getOCRLicense("passport"));

        boolean over = new LicenseService().isOverLicenseNum(billView, "soefam_notgacapply");
        System.out.println("isOverLicenseNum: " + over + ", prompt "
                + billView.getShownForms().get(0).getCustomParam("message"));
    }

    /**
     * Builds an unsaved grid row. initEntity takes the row id from id, copies certnumber and
     * effectivestatus, and reads the certificate type through the nested certificate.
     */
    private static DynamicObject certificateDetail(DynamicObject certificate, String effectiveStatus) {
        DynamicObject detail = new DynamicObject();
        detail.set("id", certificate.get("id"));
        detail.set("certnumber", certificate.get("certnumber"));
        detail.set("effectivestatus", effectiveStatus);
        detail.set("certificate", certificate);
        return detail;
    }

    /**
     * The parameter carries only the form id, so the view opens with the default status and open
     * style.
     */
    private static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new FormView(parameter);
    }

    /**
     * Takes field names and values in alternating pairs, saves one record of the entity and
     * returns it; callers then read the id it was saved with. An odd-length list makes the last
     * name read past the end of the array.
     */
    private static DynamicObject save(String entity, Object... namesAndValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject record = helper.generateEmptyDynamicObject();
        // Steps two at a time: index i holds a field name and i + 1 its value. For example,
        // ("name", "Passport") sets name to "Passport".
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        helper.saveOne(record);
        return record;
    }
}
