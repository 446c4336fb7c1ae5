/*
 * notifyPayResult forwards each result to the last callback a subclass stored and drops results
 * when none is set.
 */
package pay;

import payentity.PayResult;

/**
 * One pay channel. It keeps the caller's callback when it starts a payment; its process screen
 * answers through notifyPayResult, which passes the result on to that callback.
 */
public abstract class PayService {

    public interface Callback {
        void onResult(PayResult result);
    }

    private Callback callback;

    /**
     * Protected, so subclasses attach the caller's callback when they start a payment.
     */
    protected void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void notifyPayResult(PayResult result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
