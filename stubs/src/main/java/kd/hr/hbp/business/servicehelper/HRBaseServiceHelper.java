/*
 * Stand-in of the host platform: the data service of one entity, over one in-memory store of records by
 * entity name. Queries evaluate the filters and hand back copies of whole records, so changing a result
 * saves nothing; a referenced record is the copy made when the record that refers to it was saved.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    /**
     * orderBy is a list such as "auditdate desc, billno"; records without the value come last.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        Stream<DynamicObject> found = records().stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)));
        if (orderBy != null) {
            Comparator<DynamicObject> order = (left, right) -> 0;
            for (String item : orderBy.trim().split("\\s*,\\s*")) {
                String[] parts = item.split("\\s+");
                Comparator<Comparable> byValue = parts.length > 1 && "desc".equalsIgnoreCase(parts[1])
                        ? Comparator.reverseOrder() : Comparator.naturalOrder();
                order = order.thenComparing(record -> (Comparable) record.get(parts[0]), Comparator.nullsLast(byValue));
            }
            found = found.sorted(order);
        }
        return found.map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] found = query(selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject();
    }

    /**
     * Stores a copy of the record, replacing the one with the same id; a record without an id gets one.
     */
    public Object saveOne(DynamicObject record) {
        if (record.get("id") == null) {
            record.set("id", IDS.incrementAndGet());
        }
        deleteByFilter(new QFilter("id", "=", record.get("id")).toArray());
        records().add(record.copy());
        return record.get("id");
    }

    public void deleteByFilter(QFilter[] filters) {
        records().removeIf(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)));
    }

    /**
     * Empties the whole store, as a fresh host would start.
     */
    public static void clearAll() {
        STORE.clear();
    }

    private List<DynamicObject> records() {
        return STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
    }
}
