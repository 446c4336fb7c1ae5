/*
 * Carries a payment's outcome to its callback. The status never changes after construction. Code
 * and message come from the three-argument constructor. Purchase data and signature are set
 * afterwards, only for purchases that return them.
 */
package payentity;

/**
 * The one answer a payment gives its callback. Codes: 1000 paid, 1001 unknown, 1002 cancelled,
 * 1005 failed; a Huawei purchase also carries its purchase data and signature.
 */
public class PayResult {

    public enum Status {
        SUCCESS,
        FAILED
    }

    /**
     * Final and set by both constructors. With the one-argument constructor, code stays 0 and
     * message stays null.
     */
    private final Status status;
    private int code;
    private String message;
    private String inAppPurchaseData;
    private String inAppDataSignature;

    public PayResult(Status status) {
        this.status = status;
    }

    public PayResult(Status status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The message can be replaced after construction; status and code cannot.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    /**
     * Both purchase fields stay null unless a caller sets them.
     */
    public void setInAppPurchaseData(String inAppPurchaseData) {
        this.inAppPurchaseData = inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }

    public void setInAppDataSignature(String inAppDataSignature) {
        this.inAppDataSignature = inAppDataSignature;
    }
}
