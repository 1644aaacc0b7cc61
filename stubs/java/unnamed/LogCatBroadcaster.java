// Stand-in for an IDE's log forwarder, which the app starts on each screen; here it does nothing.
package unnamed;

import android.content.Context;

public class LogCatBroadcaster {
    public static void start(Context context) {
    }
}
