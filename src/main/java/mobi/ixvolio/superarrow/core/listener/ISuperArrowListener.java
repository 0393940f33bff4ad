package mobi.ixvolio.superarrow.core.listener;

import mobi.ixvolio.superarrow.Interface.IUserInfo;

/**
 * What the SDK tells the game. SuperArrow calls each of these on the UI thread.
 */
public interface ISuperArrowListener {
    void onLoginSuccess(IUserInfo userProfile);

    void onLogoutSuccess();

    void onChangePassword();

    void onPurchaseCompleted();

    void onLoadConfigSuccess();

    void onLoadConfigError(String message);
}
