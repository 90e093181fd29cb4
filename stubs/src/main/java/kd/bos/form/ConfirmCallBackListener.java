// Stand-in for the host platform's confirm callback (the plain view records the message only).
package kd.bos.form;

public class ConfirmCallBackListener {

    public ConfirmCallBackListener(String callBackId) {
    }
}
