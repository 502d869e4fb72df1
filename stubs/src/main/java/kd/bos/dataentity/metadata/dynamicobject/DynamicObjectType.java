/*
 * Stand-in of the host platform: the type of a record, holding its properties.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final DataEntityPropertyCollection properties;

    public DynamicObjectType(DataEntityPropertyCollection properties) {
        this.properties = properties;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
