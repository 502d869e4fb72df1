/*
 * Stand-in of the host platform: one property of a record's type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    int getOrdinal();
}
