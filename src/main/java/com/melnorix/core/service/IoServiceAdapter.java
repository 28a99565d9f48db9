/*
 * Runs one background thread that polls every registered session's connector in turn, opening it
 * if needed, copying available bytes through a shared 1024-byte array into a reused ByteBuffer and
 * passing each chunk to that session's decoder. A decode call with a null buffer marks the end of
 * received data. Errors go to the session's IoHandler, followed by a 50 ms pause. listen() uses
 * the burst-reading strategy of listen_1; listen_2 is an alternative strategy, and stop() ends
 * either one.
 */
package com.melnorix.core.service;

import android.util.Log;

import com.melnorix.core.sesion.IoSession;
import com.melnorix.utils.FalconException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class IoServiceAdapter implements IoService{
    final static public String TAG = "BS:IoServiceAdapter";

    /**
     * These are loop bounds for the busy-wait in listen_2, not clock durations; TIME_OUT is
     * static, so set1D and set2D change it for every instance.
     */
    public static int TIME_OUT_1D = 4500000;
    public static int TIME_OUT_2D = 8000000;
    public static int TIME_OUT = TIME_OUT_1D;

    // Buffer for reading incoming data.
    byte mBuffer[] = new byte[1024];
    /**
     * Holds the count returned by the most recent read; bytes past it in mBuffer are left over
     * from earlier reads.
     */
    int mBufferLength = 0;
    /**
     * Has the same capacity as mBuffer, so a put of up to mBuffer.length bytes always fits; it is
     * refilled on every read, so its contents change with the next chunk.
     */
    ByteBuffer buff = ByteBuffer.allocate(mBuffer.length);

    // Connector of the session currently being polled.
    private IoConnector connect = null;
    /**
     * Volatile so that a stop() call from another thread is seen by the polling loop.
     */
    private volatile boolean mRunFlag;

    /**
     * Gates the per-read logging, which includes the raw received bytes turned into a String.
     */
    private boolean listen_debug = true;

    private ArrayList<IoSession> mArrayList = new ArrayList<IoSession>();

    /**
     * Non-null while a polling thread exists; listen_1 and listen_2 start nothing while it is set,
     * and the thread resets it on exit.
     */
    private volatile Thread mThread = null;
    public IoServiceAdapter() {

    }

    /**
     * Only listen_2 reads TIME_OUT, on every busy-wait, so the change applies from its next chunk.
     */
    public static void set2D() {
        IoServiceAdapter.TIME_OUT = TIME_OUT_2D;
    }

    public static void set1D() {
        IoServiceAdapter.TIME_OUT = TIME_OUT_1D;
    }

    /**
     * A session added while the thread runs is picked up on the next pass, because each pass takes
     * a fresh snapshot.
     */
    public void addSession(IoSession session) {
        // Guarded by the list lock; the polling thread iterates a copy taken under the same lock.
        synchronized (mArrayList) {
            mArrayList.add(session);
        }
    }

    /**
     * Iterating a copy lets addSession run during a pass without disturbing the for-each loop.
     */
    private ArrayList<IoSession> snapshotSessions() {
        synchronized (mArrayList) {
            return new ArrayList<IoSession>(mArrayList);
        }
    }

    @Override
    public void listen() {
        listen_1();
    }

    /**
     * Once a session has data, the thread stays on it, reading until 100 ms pass with no new
     * bytes, before moving to the next session.
     */
    public void listen_1() {
        if (mThread == null) {
            mRunFlag = true;

            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "listen start");
                    // Both values live across sessions and passes; maxtime is the longest burst
                    // seen since the thread started and is only logged.
                    long avaliabletime = 0;
                    long maxtime = 0;
                    while (mRunFlag) {
                        for (final IoSession session : snapshotSessions()) {
                            // Kept in a field so the IOException handler can close the same
                            // connector.
                            connect = session.getIoConnector();

                            try {
                                if (!connect.isOpen()) {
                                    connect.open();
                                }

                                // A zero count skips the burst and sleeps 50 ms before the next
                                // session.
                                int bytesAvailable = connect.available();
                                if (bytesAvailable > 0) {
                                    long curtime = System.currentTimeMillis();
                                    long readtime = curtime;
                                    long secondstime = curtime;
                                    // The read ends once no new data arrived for this many ms.
                                    long interval = 100;
                                    int totalLength = 0;
                                    int readcnt = 0;
                                    int allCnt = 0;
                                    // Left only through the timeout branch below or through an
                                    // exception.
                                    while (true) {
                                        curtime = System.currentTimeMillis();
                                        // Example: the last chunk arrived at t=1000; at t=1100,
                                        // 100 <= 100 holds, so the decoder gets its end-of-data
                                        // call. readtime starts at the burst start, so a burst
                                        // with nothing readable still ends after 100 ms.
                                        if (interval <= (curtime - readtime)) {
                                            // Measured from the burst start, so the time includes
                                            // the final 100 ms of silence.
                                            avaliabletime = System.currentTimeMillis() - secondstime;
                                            if (avaliabletime > maxtime) {
                                                maxtime = avaliabletime;
                                            }
                                            if (listen_debug ) {
                                                Log.d(TAG, "read end. data length:" + totalLength + ", time cost:" + avaliabletime + "ms including timeout:" + interval + ". " + readcnt + "/" + allCnt + ". max time cost:" + maxtime);
                                            }
                                            session.getDecoder().decode(session, null, session.getDecoderOutput());
                                            break;
                                        }
                                        allCnt++;

                                        bytesAvailable = connect.available();

                                        // Example: with 3000 bytes waiting, successive iterations
                                        // read 1024, 1024, then 952.
                                        if (bytesAvailable > mBuffer.length) {
                                            bytesAvailable = mBuffer.length;
                                        }
                                        if (bytesAvailable > 0) {
                                            // The read may return fewer bytes than requested, so
                                            // mBufferLength, not bytesAvailable, sizes everything
                                            // below.
                                            mBufferLength = connect.read(mBuffer, 0, bytesAvailable);

                                            totalLength += mBufferLength;
                                            readcnt++;
                                            readtime = System.currentTimeMillis();
                                            if (listen_debug) {
                                                Log.d(TAG, (System.currentTimeMillis()) + "[" + readcnt + "/" + allCnt + "]read bufflength:" + mBufferLength + "[" + new String(mBuffer, 0, mBufferLength) + "]");
                                            }
                                            // After clear, put and flip, position is 0 and limit
                                            // is mBufferLength, so the decoder sees exactly this
                                            // chunk.
                                            buff.clear();
                                            buff.put(mBuffer, 0, mBufferLength);
                                            buff.flip();
                                            session.getDecoder().decode(session, buff, session.getDecoderOutput());
                                        } else {
                                            // An InterruptedException here reaches the generic
                                            // Exception handler, so the burst ends without the
                                            // null decode call.
                                            Thread.sleep(2);
                                        }
                                    }
                                } else {
                                    try {
                                        Thread.sleep(50);
                                    }catch (InterruptedException ie) {

                                    }
                                }
                            } catch (FalconException fae) {
                                // The connector is left open here, unlike the IOException path.
                                Log.e(TAG, "listen fae:" + fae.getMessage());
                                session.getIoHandler().onExceptionCaught(session, fae);
                                try {
                                    Thread.sleep(50);
                                }catch (InterruptedException ie) {

                                }
                            } catch (IOException ioe) {
                                // Closing makes the isOpen check reopen the connector on the next
                                // pass; a FalconException from close is ignored.
                                try{
                                    connect.close();
                                } catch (FalconException fae) {

                                }
                                Log.e(TAG, "listen ioe:" + ioe.getMessage());
                                session.getIoHandler().onExceptionCaught(session, ioe);
                                try {
                                    Thread.sleep(50);
                                }catch (InterruptedException ie) {

                                }
                            } catch (Exception e) {
                                Log.e(TAG, "listen e:" + e.getMessage());
                                session.getIoHandler().onExceptionCaught(session, e);
                                try {
                                    Thread.sleep(50);
                                }catch (InterruptedException ie) {

                                }
                            }
                        }
                    }
                    // Allows a later listen call to start a new thread.
                    mThread = null;
                }
            });
            mThread.start();
        }
    }

    /**
     * Reads at most one buffer per session visit, decodes it and busy-waits before moving on. Each
     * visit that finds no data makes a null decode call and sleeps 50 ms.
     */
    public void listen_2() {
        if (mThread == null) {
            mRunFlag = true;

            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "listen start");
                    long startTime = 0;
                    // Shared by all sessions, so the logged duration runs from the latest data
                    // read on any session.
                    boolean idle = true;
                    while (mRunFlag) {
                        for (IoSession session : snapshotSessions()) {
                            connect = session.getIoConnector();
                            try {
                                if (!connect.isOpen()) {
                                    connect.open();
                                }

                                int bytesAvailable = connect.available();
                                if (bytesAvailable > 0) {
                                    startTime = System.currentTimeMillis();
                                    idle = false;
                                    // Asks for the full buffer length rather than bytesAvailable.
                                    mBufferLength = connect.read(mBuffer, 0, mBuffer.length);

                                    if (listen_debug) {
                                        Log.d(TAG, "read bufflength:" + mBufferLength);
                                    }
                                    buff.clear();
                                    buff.put(mBuffer, 0, mBufferLength);
                                    buff.flip();
                                    session.getDecoder().decode(session, buff, session.getDecoderOutput());

                                    // Busy-wait delay scaled by TIME_OUT.
                                    for (int i = 0; i < TIME_OUT; i += 2) {
                                        // Together with i += 2, i grows by 3 per iteration, so
                                        // TIME_OUT_1D gives 1,500,000 iterations and TIME_OUT_2D
                                        // about 2,666,667.
                                        i++;
                                    }

                                } else {
                                    if (!idle) {
                                        idle = true;
                                        if (listen_debug) {
                                            Log.d(TAG, "read end. " + (System.currentTimeMillis() - startTime));
                                        }
                                    }
                                    // Unlike listen_1, this end-of-data call is repeated on every
                                    // idle visit, not once per burst.
                                    session.getDecoder().decode(session, null, session.getDecoderOutput());
                                    try {
                                        Thread.sleep(50);
                                    }catch (InterruptedException ie) {

                                    }
                                }
                            } catch (FalconException fae) {
                                Log.e(TAG, "listen fae:" + fae.getMessage());
                                session.getIoHandler().onExceptionCaught(session, fae);
                                try {
                                    Thread.sleep(50);
                                }catch (InterruptedException ie) {

                                }
                            } catch (IOException ioe) {
                                try{
                                    connect.close();
                                } catch (FalconException fae) {

                                }
                                Log.e(TAG, "listen ioe:" + ioe.getMessage());
                                session.getIoHandler().onExceptionCaught(session, ioe);
                                try {
                                    Thread.sleep(50);
                                }catch (InterruptedException ie) {

                                }
                            } catch (Exception e) {
                                Log.e(TAG, "listen e:" + e.getMessage());
                                session.getIoHandler().onExceptionCaught(session, e);
                                try {
                                    Thread.sleep(50);
                                }catch (InterruptedException ie) {

                                }
                            }
                        }
                    }
                    mThread = null;
                }
            });
            mThread.start();
        }
    }

    /**
     * Until the thread exits and clears mThread, a listen call starts nothing.
     */
    public void stop() {
        Log.d(TAG, "stop");
        // Only checked between passes, so the thread can take a full pass over all sessions, or
        // longer, to stop.
        mRunFlag = false;
    }
}
