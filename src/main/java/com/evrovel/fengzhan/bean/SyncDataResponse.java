/*
 * Page of SyncData entries from the sync-log queries; unlike the other page types it has no
 * setPageNum, so nothing here changes the page number.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

/**
 * One page of courier-sync log entries.
 */
public class SyncDataResponse {
    private int pageNum;
    private boolean hasNextPage;
    private List<SyncData> list;

    public int getPageNum() {
        return pageNum;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<SyncData> getList() {
        return list;
    }
}
