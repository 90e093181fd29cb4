// Stand-in for the host platform's operation options (passed through as a type only).
package kd.bos.dataentity;

public class OperateOption {
}
