// Stand-in for the host platform's metadata reader: a form's id is its entity number; both read the schemas.
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class MetadataDao {

    /** The number itself when such an entity exists, else null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return EntityMetadataCache.exists(number) ? number : null;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return readMeta(id, category);
    }

    /** Form: a FormMetadata with the id of the schema's app; Entity: an EntityMetadata rooted at the schema's mainentity (else itself). */
    public static Object readMeta(String id, MetaCategory category) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(id);
        if (category == MetaCategory.Form) {
            return new FormMetadata(BizAppServiceHelp.getAppIdByAppNumber(type.getSchemaValue("app")));
        }
        String main = type.getSchemaValue("mainentity");
        return new EntityMetadata(new QueryEntity(main == null ? id : main));
    }
}
