/*
 * Checks the FaApplyDomainService queries against saved bills, persons, certificate types and
 * certificates. bill() stores a soefam_faapplication with a status, business type, apply form
 * type, person, audit date and visa rows. The tests then compare the ids, labels or map entries
 * each query returns.
 */
package kd.sihc.soefam.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;

class FaApplyDomainServiceTest extends HostTest {

    private final FaApplyDomainService service = new FaApplyDomainService();

    /**
     * One visa row: whether it is checked, its matter type and its certificate type.
     */
    private static DynamicObject visa(boolean checked, String matterType, DynamicObject certType) {
        return record("ischecked", checked, "certpromattertype", matterType, "certtype", certType);
    }

    /**
     * auditDay counts days since the epoch; multiplying by the long 86400000L keeps the product in
     * long range, so day 2 gives 172,800,000 ms.
     */
    private static DynamicObject bill(String status, String businessType, String type, DynamicObject person, long auditDay,
                                      DynamicObject... visaRows) {
        return save("soefam_faapplication", "billstatus", status, "businesstype", businessType, "applyformtype", type,
                "person", person, "auditdate", new Date(auditDay * 86400000L), "visaprocessentity", rows(visaRows));
    }

    @Test
    void queryDynamicObjByIdNarrowsTheGivenFilterToTheIds() {
        // b1 and b3 are in the id list, but only b1 has status C. The filter therefore narrows the
        // result to b1, and a null filter returns both.
        DynamicObject b1 = bill("C", "1", "A", null, 1);
        bill("C", "1", "A", null, 2);
        DynamicObject b3 = bill("A", "1", "A", null, 3);
        List<Long> idList = Arrays.asList((Long) b1.get("id"), (Long) b3.get("id"));
        assertEquals(ids(b1), ids(service.queryDynamicObjById("id", idList, new QFilter("billstatus", "=", "C"))));
        assertEquals(ids(b1, b3), ids(service.queryDynamicObjById("id", idList, null)));
    }

    @Test
    void applyFormTypesAreReadByIdAndKeyedById() {
        DynamicObject b1 = bill("C", "1", "A", null, 1);
        DynamicObject b2 = bill("C", "1", "B", null, 1);
        assertEquals("A", service.getApplyformtype(b1.get("id")).getString("applyformtype"));
        // Id 1L has no bill and gets no entry, so only two of the three ids are keyed in the map.
        Map<Long, DynamicObject> types = service.getApplyformtypes(Arrays.asList((Long) b1.get("id"), (Long) b2.get("id"), 1L));
        assertEquals(2, types.size());
        assertEquals("B", types.get((Long) b2.get("id")).getString("applyformtype"));
    }

    @Test
    void typeLabelAndRecipientFollowTypeAndReceiveMethod() {
        // A and C map to fixed labels and D to null. For a record, certrecmethod picks the name: 0
        // takes the person's name, 1 the recipient, 2 the subrecipient. Type C yields null even
        // when a recipient is set.
        assertEquals("不出国（境）申请单", service.applyFormTypeToString((Object) "A"));
        assertEquals("因公出国（境）申请单", service.applyFormTypeToString((Object) "C"));
        assertNull(service.applyFormTypeToString((Object) "D"));
        DynamicObject person = record("name", "Li Lei");
        assertEquals("Li Lei", service.applyFormTypeToString(record("applyformtype", "A", "certrecmethod", "0", "person", person)));
        assertEquals("Wang", service.applyFormTypeToString(record("applyformtype", "B", "certrecmethod", "1", "recipient", "Wang")));
        assertEquals("Zhao", service.applyFormTypeToString(record("applyformtype", "A", "certrecmethod", "2", "subrecipient", "Zhao")));
        assertNull(service.applyFormTypeToString(record("applyformtype", "C", "certrecmethod", "1", "recipient", "Wang")));
    }

    @Test
    void auditedNotGacBillsComeNewestFirst() {
        // Only bills with status C, business type 1 and form type A qualify. They come sorted by
        // audit date descending: day 3, then 2, then 1. The person filter then drops the other
        // person's bill.
        DynamicObject person = save("hrpi_person", "name", "Li Lei");
        DynamicObject older = bill("C", "1", "A", person, 1);
        DynamicObject newer = bill("C", "1", "A", person, 2);
        DynamicObject otherPerson = bill("C", "1", "A", save("hrpi_person", "name", "Han Mei"), 3);
        bill("B", "1", "A", person, 4);
        bill("C", "2", "A", person, 5);
        bill("C", "1", "B", person, 6);
        assertEquals(ids(otherPerson, newer, older), ids(service.getNewCertNotGacApplyBills(null)));
        assertEquals(ids(newer, older), ids(service.getNewCertNotGacApplyBills(new QFilter("person.id", "=", person.get("id")))));
    }

    @Test
    void newCertificatesAreThoseOfCheckedNewMatterRowsOfThePersonAndType() {
        // Empty when no bills or certificates exist.
        assertEquals(Collections.emptyList(), service.getNewCertIds());
        DynamicObject li = save("hrpi_person", "name", "Li Lei");
        DynamicObject han = save("hrpi_person", "name", "Han Mei");
        DynamicObject passport = save("soefam_certtype", "name", "passport");
        DynamicObject visa = save("soefam_certtype", "name", "visa");
        DynamicObject permit = save("soefam_certtype", "name", "permit");
        // Li has checked rows for passport (matter 1) and permit (matter 4) and an unchecked visa
        // row. Han has a checked visa row (matter 3). Only certificates for matters 1 and 3 count
        // as new, so Li's passport and Han's visa are returned. All five certificates count in
        // getAllCertIds.
        bill("C", "1", "A", li, 1, visa(true, "1", passport), visa(false, "2", visa), visa(true, "4", permit));
        bill("C", "1", "A", han, 2, visa(true, "3", visa));
        DynamicObject liPassport = save("soefam_certificate", "person", li, "concerttype", passport);
        save("soefam_certificate", "person", li, "concerttype", visa);
        save("soefam_certificate", "person", li, "concerttype", permit);
        DynamicObject hanVisa = save("soefam_certificate", "person", han, "concerttype", visa);
        save("soefam_certificate", "person", han, "concerttype", passport);
        assertEquals(ids(liPassport, hanVisa), service.getNewCertIds());
        assertEquals(5, service.getAllCertIds().size());
    }

    @Test
    void billsOfACertificateCarryTheirMatchingMatterTypesUnsaved() {
        DynamicObject li = save("hrpi_person", "name", "Li Lei");
        DynamicObject passport = save("soefam_certtype", "name", "passport");
        DynamicObject visa = save("soefam_certtype", "name", "visa");
        // Only this bill has checked passport rows for Li; the second bill's passport row is
        // unchecked and the third belongs to another person. Its matter types 1 and 3 end up
        // joined as "1,3,".
        DynamicObject matching = bill("C", "1", "A", li, 1, visa(true, "1", passport), visa(true, "2", visa), visa(true, "3", passport));
        bill("C", "1", "A", li, 2, visa(true, "2", visa), visa(false, "1", passport));
        bill("C", "1", "A", save("hrpi_person", "name", "Han Mei"), 3, visa(true, "1", passport));
        DynamicObject certificate = save("soefam_certificate", "person", li, "concerttype", passport);
        List<DynamicObject> bills = service.getNewCertApplyBills((Long) certificate.get("id"));
        assertEquals(ids(matching), ids(bills.toArray(new DynamicObject[0])));
        assertEquals("1,3,", bills.get(0).getString("certpromatterstr"));
        // The joined string exists only on the returned object; the stored record's field stays
        // null.
        assertNull(new HRBaseServiceHelper("soefam_faapplication").queryOne("*", new QFilter("id", "=", matching.get("id")).toArray())
                .get("certpromatterstr"));
    }
}
