// Stand-in for the host platform's list show parameter.
package kd.bos.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    /** The bill the list shows: the list form's schema "list"; null when the schema names none. */
    public String getBillFormId() {
        return EntityMetadataCache.exists(getFormId()) ? EntityMetadataCache.getDataEntityType(getFormId()).getSchemaValue("list") : null;
    }
}
