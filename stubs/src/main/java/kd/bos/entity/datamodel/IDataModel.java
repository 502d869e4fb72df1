/*
 * Stand-in of the host platform: the data of an open form, its header fields and entries.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String name);

    Object getValue(String name, int rowIndex);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryName);

    DynamicObject getEntryRowEntity(String entryName, int rowIndex);

    int getEntryCurrentRowIndex(String entryName);

    int createNewEntryRow(String entryName);

    void batchCreateNewEntryRow(String entryName, int rowCount);

    void deleteEntryData(String entryName);
}
