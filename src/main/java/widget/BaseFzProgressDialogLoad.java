/*
 * Progress-dialog contract where message and title are set apart from showing; each method returns
 * the dialog.
 */
package widget;

public interface BaseFzProgressDialogLoad {

    public abstract BaseFzProgressDialogLoad setShowMessage(String msg, String title);

    public abstract BaseFzProgressDialogLoad showProgress();

    public abstract BaseFzProgressDialogLoad dismissProgress();

}
