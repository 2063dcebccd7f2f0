// Stand-in for the Shuzilm device-identity SDK (cn.shuzilm.core.Main), which no registry serves. The identity service
// is not rebuilt: this keeps the values the app reports to it.
package cn.shuzilm.core;

import java.util.HashMap;
import java.util.Map;

public class Main {

    private static final Map<String, String> data = new HashMap<String, String>();

    public static synchronized void setData(String key, String value) {
        data.put(key, value);
    }
}
