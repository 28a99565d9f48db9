// Stand-in for the app's back-end server: the operations of outbound, returns and stock upkeep, one handler per tag.
package com.evrovel.stubserver;

class StockOps {
    static void register(StubServer s) {
    }
}
