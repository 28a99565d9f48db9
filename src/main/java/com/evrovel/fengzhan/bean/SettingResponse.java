package com.evrovel.fengzhan.bean;

/**
 * One server setting; configValue is text or JSON depending on configType. Also sent back when
 * a template is saved.
 */
public class SettingResponse {
    private String configId;
    private String configType;
    private String configValue;

    public String getConfigId() {
        return configId;
    }

    public String getConfigType() {
        return configType;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
