// Stand-in for the host platform's saved filter condition (read from JSON).
package kd.bos.entity.filter;

public class FilterCondition {
}
