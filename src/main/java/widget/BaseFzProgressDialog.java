/*
 * Contract for a message-bearing progress dialog; each method returns the dialog so calls can
 * chain.
 */
package widget;

public interface BaseFzProgressDialog {

    public abstract BaseFzProgressDialog setShowMessage(String msg);

    public abstract BaseFzProgressDialog showProgress(String msg);

    public abstract BaseFzProgressDialog dismissProgress();
}
