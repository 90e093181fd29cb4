// Stand-in for the host platform's form view.
package kd.bos.form;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    void showMessage(String msg);

    void openUrl(String url);
}
