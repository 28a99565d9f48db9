// Stand-in for the app's back-end server: the operations of administration and payments, one handler per tag.
package com.evrovel.stubserver;

class AdminOps {
    static void register(StubServer s) {
    }
}
