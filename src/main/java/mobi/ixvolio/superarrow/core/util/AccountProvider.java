package mobi.ixvolio.superarrow.core.util;

/**
 * How an account signs in. The value is what the server knows the provider by.
 */
public enum AccountProvider {
    IXVOLIO(1), FACEBOOK(2), GOOGLE_PLUS(3), GUEST(4);

    private final int value;

    AccountProvider(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
