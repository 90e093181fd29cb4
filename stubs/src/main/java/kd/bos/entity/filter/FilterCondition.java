// Stand-in for the host platform's saved filter condition: rows of field, compare type and value, read from JSON
// such as {"rows":[{"field":"amount","compare":">","value":100}]}.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    public List<Row> rows = new ArrayList<>();

    /** One row: a field path of the bound entity, a compare type as QCP writes it, and the value. */
    public static class Row {
        public String field;
        public String compare;
        public Object value;
    }
}
