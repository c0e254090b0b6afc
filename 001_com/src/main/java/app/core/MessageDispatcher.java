/*
 * Delivers one message to one handler along with its MessagePublication.
 */
package app.core;

import net.engio.mbassy.bus.MessagePublication;

public interface MessageDispatcher<HANDLER, MESSAGE>
        extends ContextProvider2 {

    void handleMessage(HANDLER handler, MESSAGE message, MessagePublication pub);
}
