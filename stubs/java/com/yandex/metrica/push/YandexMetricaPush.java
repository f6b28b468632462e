// Stand-in of the Yandex AppMetrica Push SDK's YandexMetricaPush: written for this project because
// the AppMetrica Push SDK can't be had here. There is no push service here, so init does nothing.
package com.yandex.metrica.push;

import android.content.Context;

public class YandexMetricaPush {
    private YandexMetricaPush() {
    }

    public static void init(Context context) {
        // No push service here.
    }
}
