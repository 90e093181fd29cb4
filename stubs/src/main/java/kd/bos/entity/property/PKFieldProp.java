// Stand-in for the host platform's primary key field metadata (the implicit long id).
package kd.bos.entity.property;

import java.sql.Types;

public class PKFieldProp extends LongProp {

    public PKFieldProp() {
        super("id", "fid");
    }

    public int getDbType() {
        return Types.BIGINT;
    }

    @Override
    public Object convert(Object v) {
        return BasedataProp.toId(v);
    }
}
