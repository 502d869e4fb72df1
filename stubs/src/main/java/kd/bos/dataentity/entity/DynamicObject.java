/*
 * Stand-in of the host platform: a data record that holds its values by name. The getters follow dotted
 * paths through referenced records ("person.id"); a missing entry reads as an empty collection.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState dataEntityState = new DataEntityState();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object head = values.get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    /**
     * Builds a new type on every call from the names set so far, with ordinals in the order the
     * names were first set. This is unlike the platform, whose record type comes from the entity's
     * metadata. A name set later shifts nothing but is missing from type objects built earlier.
     */
    public DynamicObjectType getDataEntityType() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (String name : values.keySet()) {
            properties.add(new DynamicProperty(name, properties.size()));
        }
        return new DynamicObjectType(properties);
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /**
     * A deep copy: referenced records and entry rows are copied too, so a change to the copy stays there.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        values.forEach((name, value) -> copy.set(name, copyOf(value)));
        return copy;
    }

    private static Object copyOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value;
    }
}
