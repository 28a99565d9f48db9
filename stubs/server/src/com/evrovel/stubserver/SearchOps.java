// Stand-in for the app's back-end server: the operations of parcel search, parcel detail and the stock reports, one handler per tag.
package com.evrovel.stubserver;

class SearchOps {
    static void register(StubServer s) {
    }
}
