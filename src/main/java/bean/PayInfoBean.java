package bean;

/**
 * A payment method offered on the pay screens, and whether it is the chosen one.
 */
public class PayInfoBean {
    private String payName;
    private boolean checked;

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
