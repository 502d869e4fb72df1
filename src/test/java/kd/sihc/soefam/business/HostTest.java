/*
 * Gives every test a fresh host: before each test it calls HRBaseServiceHelper.clearAll and signs
 * in user USER, so tests start from the same state. The static helpers build the inputs that tests
 * need. Records are filled from alternating names and values, optionally saved under an entity
 * name, and can be wrapped as a collection of rows. Views are opened from a bare form id, and the
 * "id" values of records can be collected.
 */
package kd.sihc.soefam.business;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The host's part of each test: an empty store, a signed-in user, records and open views.
 */
abstract class HostTest {

    static final long USER = 11L;

    /**
     * JUnit runs this before every test of each subclass, so a test cannot see records another
     * test saved unless clearAll keeps them.
     */
    @BeforeEach
    void startHost() {
        HRBaseServiceHelper.clearAll();
        UserServiceHelper.signIn(USER);
    }

    /**
     * Names sit at even positions and their values follow them. For example,
     * record("personindexid", 501L) sets one field. An odd count throws
     * ArrayIndexOutOfBoundsException at the last name, and a name that is not a String throws
     * ClassCastException.
     */
    static DynamicObject record(Object... namesAndValues) {
        DynamicObject record = new DynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /**
     * Returns the same object that was passed to saveOne, so tests read its "id" from it
     * afterwards, as LicenseServiceTest does.
     */
    static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject record = record(namesAndValues);
        new HRBaseServiceHelper(entity).saveOne(record);
        return record;
    }

    static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return new FormView(parameter);
    }

    /**
     * Keeps the order of the arguments. A record without an "id" gives null in the list.
     */
    static List<Object> ids(DynamicObject... records) {
        return Arrays.stream(records).map(record -> record.get("id")).collect(Collectors.toList());
    }
}
