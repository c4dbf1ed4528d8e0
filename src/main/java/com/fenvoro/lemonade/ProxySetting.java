/*
 * A plain holder with public fields and no checks; other code fills and reads it.
 */
package com.fenvoro.lemonade;

/**
 * One proxy for the engine: type (1 HTTP, 3 SOCKS, 0 none), address, port and the credentials
 * kept for it.
 */
public class ProxySetting {
    public int mType;
    public String mAddress;
    public int mPort;
    public String mUsername;
    public String mPassword;
}
