package account;

/** Stand-in for the account service: the account type (e-mail or not); not e-mail by default. */
public class AccountManager {
    private static final AccountManager instance = new AccountManager();
    private boolean emailAccount;

    public static AccountManager getInstance() {
        return instance;
    }

    public boolean isEmailAccount() {
        return emailAccount;
    }

    public void setEmailAccount(boolean emailAccount) {
        this.emailAccount = emailAccount;
    }
}
