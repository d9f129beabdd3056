/*
 * A service that does no work of its own and refuses binding by returning null from onBind.
 */
package offline.bible.kjv.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IconService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
