// Stand-in for the host platform's workflow task (its control JSON).
package kd.bos.workflow.engine.task;

public class TaskInfo {

    private final String control;

    public TaskInfo(String control) {
        this.control = control;
    }

    public String getControl() {
        return control;
    }
}
