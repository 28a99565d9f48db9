// Stand-in for the app's back-end server: the operations of inbound (issue: inbound screens), one handler per tag.
package com.evrovel.stubserver;

class InboundOps {
    static void register(StubServer s) {
    }
}
