// Stand-in for the host platform's data-set row.
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {

    Object get(String field);

    Long getLong(String field);

    Long getLong(int index);

    String getString(String field);

    Integer getInteger(String field);

    BigDecimal getBigDecimal(String field);
}
