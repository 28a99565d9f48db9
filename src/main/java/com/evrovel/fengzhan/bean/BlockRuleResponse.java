/*
 * Wraps the list of customer rules keyed by phone that the server returns.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class BlockRuleResponse {
    private List<BlockRule> list;

    public List<BlockRule> getList() {
        return list;
    }
}
