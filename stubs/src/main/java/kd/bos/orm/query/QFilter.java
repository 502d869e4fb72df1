/*
 * Stand-in of the host platform: a query condition ("=", "!=", "in") on a property path. and/or join
 * further filters in place and are evaluated left to right. A path through a reference compares its id,
 * a path through an entry matches when any row matches, and "= null" matches nothing.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        return join(filter, true);
    }

    public QFilter or(QFilter filter) {
        return join(filter, false);
    }

    private QFilter join(QFilter filter, boolean isAnd) {
        if (filter != null) {
            nests.add(filter);
            nestIsAnd.add(isAnd);
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        boolean result = matches(record);
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(record) : result || nests.get(i).test(record);
        }
        return result;
    }

    private boolean matches(DynamicObject record) {
        List<Object> candidates = new ArrayList<>();
        collect(record, property.split("\\."), 0, candidates);
        switch (cp) {
            case "=":
                return value != null && candidates.stream().anyMatch(candidate -> same(candidate, value));
            case "!=":
                return !candidates.isEmpty() && candidates.stream().noneMatch(candidate -> same(candidate, value));
            case "in":
                return candidates.stream().anyMatch(candidate -> ((Collection<?>) value).stream().anyMatch(one -> same(candidate, one)));
            default:
                // Only "=", "!=" and "in" work here. Any other compare type throws, though the
                // platform's QFilter accepts more.
                throw new UnsupportedOperationException("compare type " + cp);
        }
    }

    private static void collect(Object current, String[] path, int index, List<Object> candidates) {
        if (current instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) current).forEach(row -> collect(row, path, index, candidates));
        } else if (index == path.length) {
            Object leaf = current instanceof DynamicObject ? ((DynamicObject) current).get("id") : current;
            if (leaf != null) {
                candidates.add(leaf);
            }
        } else if (current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(path[index]), path, index + 1, candidates);
        }
    }

    private static boolean same(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return ((Number) left).longValue() == ((Number) right).longValue();
        }
        return Objects.equals(left, right);
    }
}
