/*
 * Stand-in of the host platform: an open list, with the row a user selected.
 */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {

    private ListSelectedRow currentSelectedRowInfo;

    public ListView(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRowInfo;
    }

    public void selectRow(Object primaryKeyValue) {
        this.currentSelectedRowInfo = new ListSelectedRow(primaryKeyValue);
    }
}
