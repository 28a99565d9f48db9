/*
 * Wraps the template list that the reply of getModelList carries as its data.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class ModelResponse {
    private List<Model> list;

    public List<Model> getList() {
        return list;
    }
}
