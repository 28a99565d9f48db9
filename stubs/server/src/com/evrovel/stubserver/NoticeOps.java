// Stand-in for the app's back-end server: the operations of notifications, one handler per tag.
package com.evrovel.stubserver;

class NoticeOps {
    static void register(StubServer s) {
    }
}
