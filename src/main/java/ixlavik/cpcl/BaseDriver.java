package ixlavik.cpcl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A printer driver runs its link on its own thread.
 */
public abstract class BaseDriver extends Thread {

    public abstract ConnectStateEnum getConnectState();

    /**
     * Reads the bytes the stream has available now, without waiting for more.
     */
    protected byte[] input2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        while (inStream.available() > 0) {
            int rc = inStream.read(buff, 0, buff.length);
            if (rc == -1) {
                break;
            }
            out.write(buff, 0, rc);
        }
        return out.toByteArray();
    }
}
