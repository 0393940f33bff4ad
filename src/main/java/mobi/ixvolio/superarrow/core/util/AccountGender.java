package mobi.ixvolio.superarrow.core.util;

/**
 * A user's gender as the server stores it.
 */
public enum AccountGender {
    MALE(1), FEMALE(2);

    private final int value;

    AccountGender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
