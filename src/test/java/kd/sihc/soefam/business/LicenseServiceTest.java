/*
 * Runs LicenseService against the test host. One test expects the license count for form
 * soefam_notgacapply to be over its limit on an empty store, a soebs_certprompt form to be shown,
 * and checkLicenseNum to fail. The other test expects the submit check to pass for a person whose
 * only cadre file is not effective. It expects the check to fail, prompt and send an action to the
 * parent view once one person in the list has an effective file.
 */
package kd.sihc.soefam.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.sihc.soefam.business.domain.license.LicenseService;

class LicenseServiceTest extends HostTest {

    private final LicenseService service = new LicenseService();

    /**
     * Nothing is saved before the checks, so the fresh store alone must make the count read as
     * over the limit.
     */
    @Test
    void refusedCountIsOverTheLimitAndPrompts() {
        FormView view = open("soefam_notgacapply");
        assertTrue(service.isOverLicenseNum(view, "soefam_notgacapply"));
        // The prompt must be the first form that the view showed.
        assertEquals("soebs_certprompt", view.getShownForms().get(0).getFormId());
        assertFalse(service.checkLicenseNum("soefam_notgacapply").getSuccess());
    }

    @Test
    void entitlementIsCheckedOnlyForPeopleWithAnEffectiveCadreRecord() {
        FormView parent = open("soefam_faapplication_list");
        FormView view = open("soefam_notgacapply");
        // The parent is needed because the failing check sends a form action to it, and the last
        // assertion names that action by the parent's page id.
        view.setParentView(parent);
        DynamicObject cadre = save("hrpi_person", "personindexid", 501L);
        DynamicObject former = save("hrpi_person", "personindexid", 502L);
        save("soebs_cadrefile", "person", former, "effective", false);
        // Only a non-effective cadre file exists, so the check passes and no form is shown.
        assertTrue(service.isValidateSecurity(view, Collections.singletonList((Long) former.get("id")), "soefam_notgacapply", "submit"));
        assertTrue(view.getShownForms().isEmpty());

        save("soebs_cadrefile", "person", cadre, "effective", true);
        // One person with an effective cadre file makes the whole list fail, even though the other
        // id passed alone above.
        assertFalse(service.isValidateSecurity(view, Arrays.asList((Long) cadre.get("id"), (Long) former.get("id")), "soefam_notgacapply", "submit"));
        FormShowParameter prompt = view.getShownForms().get(0);
        assertEquals("submit", prompt.getCustomParam("operateName"));
        // Exactly one action must be recorded, and it must target the parent page, not the view
        // itself.
        assertEquals(Collections.singletonList("sendFormAction:" + parent.getPageId()), view.getActions());
    }
}
