/*
 * Implements every SuperArrow listener callback by writing one fixed debug message under the tag
 * "viVgp" and doing nothing else; onLoginSuccess ignores the user profile it receives.
 */
package com.jalvalia.mississippi;

import android.util.Log;

import mobi.ixvolio.superarrow.Interface.IUserInfo;
import mobi.ixvolio.superarrow.core.listener.ISuperArrowListener;

public class ISuperArrowListenerImpl implements ISuperArrowListener {

    @Override
    public void onLoginSuccess(IUserInfo userProfile) {
        Log.d("viVgp","On login success");
    }

    @Override
    public void onLogoutSuccess() {
        Log.d("viVgp","On logout success");
    }

    @Override
    public void onChangePassword() {
        Log.d("viVgp","On change password success");
    }
    @Override
    public void onPurchaseCompleted() {
        Log.d("viVgp","Purchase completed");
    }

    @Override
    public void onLoadConfigSuccess() {
        Log.d("viVgp","config load success");
    }

    /**
     * The error text s is not logged; the same fixed message is written for every error.
     */
    @Override
    public void onLoadConfigError(String s) {
        Log.d("viVgp","config load error");
    }
}
