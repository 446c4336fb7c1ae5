/*
 * One shared instance, returned as IPayManager, holds the services in an EnumMap along with a
 * purchased flag the host sets. Registering a type again replaces the earlier service.
 */
package pay;

import java.util.EnumMap;
import java.util.Map;

/** The pay registry: one service per channel, and whether a purchase went through. */
public class PayManager implements IPayManager {

    private static final PayManager instance = new PayManager();

    final Map<PayType, PayService> payServices = new EnumMap<>(PayType.class);
    /**
     * Starts false and changes only through setPurchased; nothing here saves it.
     */
    private boolean purchased;

    public static IPayManager getInstance() {
        return instance;
    }

    @Override
    public IPayManager addPayService(PayType payType, PayService payService) {
        payServices.put(payType, payService);
        return this;
    }

    /**
     * Not part of IPayManager, so callers need the PayManager type; null for an unregistered type.
     */
    public PayService getPayService(PayType payType) {
        return payServices.get(payType);
    }

    @Override
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public boolean isPurchased() {
        return purchased;
    }
}
