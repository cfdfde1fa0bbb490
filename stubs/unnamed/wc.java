// Stand-in for the push service's client. There is no push server here: a(context) returns the
// builder, a(g) registers the handler of received notifications and a() starts it, keeping the
// handler in receivedHandler so that a run can hand it a notification, as the service would.
package unnamed;

import android.content.Context;

public class wc {
    public static g receivedHandler;
    private g handler;

    public interface g {
        void a(vt notification);
    }

    public static wc a(Context context) {
        return new wc();
    }

    public wc a(g handler) {
        this.handler = handler;
        return this;
    }

    public void a() {
        receivedHandler = handler;
    }
}
