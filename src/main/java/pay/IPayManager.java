/*
 * PayType keys each registration, and addPayService returns the manager so registrations chain.
 */
package pay;

/** What a host does with payments: registers a service per channel, reads the purchase state. */
public interface IPayManager {

    enum PayType {
        ALI_PAY,
        HUAWEI_PAY
    }

    IPayManager addPayService(PayType payType, PayService payService);

    void setPurchased(boolean purchased);

    boolean isPurchased();
}
