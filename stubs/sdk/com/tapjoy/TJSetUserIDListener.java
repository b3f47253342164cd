// Stand-in for the Tapjoy SDK's TJSetUserIDListener: the result of Tapjoy.setUserID.
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
