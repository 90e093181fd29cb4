// Stand-in for the host platform's form view: keeps what it was asked to show for its caller to read.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class PlainFormView implements IFormView {

    private FormShowParameter formShowParameter;
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    /**
     * Only records the message; options, type and listener are ignored, so no callback ever runs.
     * The platform's view, by contrast, calls the listener with the user's answer.
     */
    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirms.add(msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        errors.add(msg);
    }

    @Override
    public void showTipNotification(String msg) {
        tips.add(msg);
    }

    @Override
    public void showMessage(String msg) {
        messages.add(msg);
    }

    @Override
    public void openUrl(String url) {
        urls.add(url);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public List<String> getUrls() {
        return urls;
    }

    /** Operation keys run on this view (the form service stand-in adds to it). */
    public List<String> getOperations() {
        return operations;
    }
}
