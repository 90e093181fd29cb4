// Stand-in for the host platform's filter builder: a saved condition turned into a QFilter on its entity.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final MainEntityType entityType;
    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean flag) {
        this.entityType = entityType;
        this.condition = condition;
    }

    /** And-s the rows into one filter (none when there are no rows); a field the entity lacks throws. */
    public void buildFilter(boolean flag) {
        qFilter = null;
        for (FilterCondition.Row row : condition.rows) {
            String head = row.field == null ? null : row.field.trim().split("\\.")[0];
            if (entityType.getProperty(head) == null && entityType.getEntryType(head) == null) {
                throw new IllegalArgumentException("No field " + row.field + " on " + entityType.getName());
            }
            QFilter f = new QFilter(row.field.trim(), row.compare, row.value);
            qFilter = qFilter == null ? f : qFilter.and(f);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
