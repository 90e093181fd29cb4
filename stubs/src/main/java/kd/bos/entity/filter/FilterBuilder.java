// Stand-in for the host platform's filter builder (condition -> QFilter).
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean flag) {
    }

    public void buildFilter(boolean flag) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }

    public QFilter getQFilter() {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
