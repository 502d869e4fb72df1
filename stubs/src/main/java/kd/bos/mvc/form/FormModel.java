/*
 * Stand-in of the host platform: the data model of a form, read from the form's metadata in
 * metadata/<formId>.properties: "entry.<entry>" lists the fields of an entry, "basedata.<field>" names the
 * entity a base-data field references, "control.<key>" the type of a control. An id set on a base-data
 * field becomes the referenced record; new entry rows start with their fields empty.
 */
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormModel implements IDataModel {

    private static final String ENTRY = "entry.";

    private final Properties metadata = new Properties();

    private final DynamicObject dataEntity = new DynamicObject();

    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormModel(String formId) {
        try (InputStream in = FormModel.class.getResourceAsStream("/metadata/" + formId + ".properties")) {
            if (in != null) {
                metadata.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    String getMetadata(String key) {
        return metadata.getProperty(key);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, getEntryCurrentRowIndex(entryOf(name)));
    }

    @Override
    public Object getValue(String name, int rowIndex) {
        return holder(name, rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, getEntryCurrentRowIndex(entryOf(name)));
    }

    /**
     * Sets the value as a user would, so the property is marked changed.
     */
    @Override
    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject holder = holder(name, rowIndex);
        holder.set(name, toFieldValue(name, value));
        for (IDataEntityProperty property : holder.getDataEntityType().getProperties()) {
            if (property.getName().equals(name)) {
                holder.getDataEntityState().setBizChanged(property.getOrdinal(), true);
            }
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryName, int rowIndex) {
        return getEntryEntity(entryName).get(rowIndex);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, 0);
    }

    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObject row = new DynamicObject();
        String fields = metadata.getProperty(ENTRY + entryName, "");
        for (String field : fields.isEmpty() ? new String[0] : fields.split(",")) {
            row.set(field, metadata.containsKey("basedata." + field) ? null : "");
        }
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.add(row);
        return rows.size() - 1;
    }

    @Override
    public void batchCreateNewEntryRow(String entryName, int rowCount) {
        for (int i = 0; i < rowCount; i++) {
            createNewEntryRow(entryName);
        }
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
    }

    private String entryOf(String field) {
        for (String key : metadata.stringPropertyNames()) {
            if (key.startsWith(ENTRY) && Arrays.asList(metadata.getProperty(key).split(",")).contains(field)) {
                return key.substring(ENTRY.length());
            }
        }
        return null;
    }

    private DynamicObject holder(String field, int rowIndex) {
        String entryName = entryOf(field);
        return entryName == null ? dataEntity : getEntryRowEntity(entryName, rowIndex);
    }

    private Object toFieldValue(String field, Object value) {
        String entity = metadata.getProperty("basedata." + field);
        if (entity == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value instanceof Object[]) {
            DynamicObjectCollection records = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                records.add(load(entity, id));
            }
            return records;
        }
        return load(entity, value);
    }

    private static DynamicObject load(String entity, Object id) {
        DynamicObject record = new HRBaseServiceHelper(entity).queryOne("*", new QFilter("id", "=", id).toArray());
        if (record == null) {
            record = new DynamicObject();
            record.set("id", id);
        }
        return record;
    }
}
