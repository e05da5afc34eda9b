/*
 * Forwards content-change notifications to a DeviceClock, passing along the type and key fixed at
 * construction. With a null client it only logs an error.
 */
package identifier;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {
    private DeviceClock client;
    private int type;
    private String key;

    public IdentifierObserver(DeviceClock client, int type, String key) {
        super(null);
        this.client = client;
        this.type = type;
        this.key = key;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (client != null) {
            client.onContentChanged(type, key);
        } else {
            Log.e("VMS_IDLG_SDK_Observer", "mIdentifierIdClient is null");
        }
    }
}
