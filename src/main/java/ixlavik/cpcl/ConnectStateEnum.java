package ixlavik.cpcl;

/**
 * Link state of a printer driver.
 */
public enum ConnectStateEnum {
    NoConnect,
    Connected
}
