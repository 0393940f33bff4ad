package mobi.ixvolio.superarrow.Interface;

/**
 * The signed-in user as the game sees it.
 */
public interface IUserInfo {
    long getId();

    String getUsername();

    String getUserToken();

    int getIsNew();
}
