// Stand-in for the Youzan mall SDK (com.youzan.sdk.YouzanSDK), which no registry serves. The mall's sign-in is not
// rebuilt, so no mall session is ever opened here and signing out has none to end.
package com.youzan.sdk;

import android.content.Context;

public class YouzanSDK {

    public static void userLogout(Context context) {
    }
}
