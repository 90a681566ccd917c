/*
 * Runs a line-based TCP request/reply exchange on port 3636. One static server thread accepts
 * connections and hands each to its own thread, which answers every received line with
 * ServerHandler.reply. One static client thread connects to a host, sends queued strings one at a
 * time and passes each answering line to ClientListener.onReply. The start methods stop any
 * running thread of the same role first, and the stop paths close sockets as well as interrupting,
 * because blocking socket calls do not react to an interrupt alone; callbacks run on these worker
 * threads.
 */
package com.zalmevik.conference.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ju.lib.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class SocketUtil {
    private static final String TAG = "SocketUtil";
    /**
     * Both sides use this fixed port, so startClient's host must be running startServer to be
     * reached.
     */
    private static final int PORT = 3636;
    private static ServerThread sServerThread;

    public static void startServer(ServerHandler handler) {
        LogUtil.i(TAG, "startServer");
        // Captured before stopServer clears the field, so the new thread can join the old one and
        // bind the port only after the old thread's finally block has closed its ServerSocket.
        ServerThread previous = sServerThread;
        stopServer();
        sServerThread = new ServerThread(handler);
        sServerThread.mPrevious = previous;
        sServerThread.start();
    }

    public static void stopServer() {
        if (sServerThread != null) {
            LogUtil.i(TAG, "stopServer");
            // Closing the socket makes the blocked accept() throw, which is what ends the server
            // loop; interrupt alone would leave accept() waiting.
            sServerThread.stopServerSocket();
            sServerThread.interrupt();
            sServerThread = null;
        }
    }

    private static ClientThread sClientThread;

    public static void startClient(String host, ClientListener listener) {
        LogUtil.i("startClient:", sClientThread);
        // Only one client connection exists at a time; the old thread is interrupted, which also
        // closes its socket, but it is not awaited.
        stopClient();
        sClientThread = new ClientThread(host, listener);
        sClientThread.start();
    }

    public static void stopClient() {
        if (sClientThread != null) {
            LogUtil.i(TAG, "stopClient");
            sClientThread.interrupt();
            sClientThread = null;
        }
    }

    /**
     * Returns false when no client thread is alive or its queue already holds 5 pending strings;
     * true only means the string was queued, not delivered or answered.
     */
    public static boolean clientSend(String data) {
        if (sClientThread != null && sClientThread.isAlive()) {
            return sClientThread.send(data);
        }
        return false;
    }

    public static class ServerThread extends Thread {
        /**
         * volatile because it is assigned on the server thread but closed from whichever thread
         * calls stopServer or interrupt.
         */
        private volatile ServerSocket mSocket;
        private final ServerHandler mHandler;
        /**
         * Thread being replaced; run joins it before binding and clears the reference in finally.
         */
        private ServerThread mPrevious;
        /**
         * Copy-on-write so finished threads can be removed from inside the for-each loop without a
         * ConcurrentModificationException.
         */
        private final List<ServerClientThread> mClients = new CopyOnWriteArrayList<>();

        public ServerThread(@NonNull ServerHandler handler) {
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                if (mPrevious != null) {
                    mPrevious.join();
                }
                mSocket = new ServerSocket(PORT);
                Socket client;
                while (!isInterrupted()) {
                    client = mSocket.accept();
                    LogUtil.i(TAG, "server accept:", client.getInetAddress().getHostAddress(), ":", client.getPort());
                    // Fires once per accepted connection, on the server thread, before that
                    // connection's thread starts.
                    mHandler.onConnect(true);
                    // Prunes finished connection threads on each accept so the list does not keep
                    // every past client.
                    for (ServerClientThread t : mClients) {
                        if (!t.isAlive()) mClients.remove(t);
                    }
                    ServerClientThread clientThread = new ServerClientThread(client, mHandler);
                    mClients.add(clientThread);
                    clientThread.start();
                }
                LogUtil.i(TAG, "server stop:");
            } catch (Throwable e) {
                LogUtil.e(TAG, "startServer:", e);
                mHandler.onConnect(false);
            } finally {
                mPrevious = null;
                stopServerSocket();
                // Interrupting each connection thread closes its socket, ending its blocked
                // readLine.
                for (ServerClientThread clientThread : mClients) {
                    clientThread.interrupt();
                }
            }
        }

        public void stopServerSocket() {
            try {
                if (mSocket != null && !mSocket.isClosed()) {
                    LogUtil.i(TAG, "stopServerSocket");
                    mSocket.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "stopServerSocket e:", e);
            }
        }

        /**
         * Overridden so any interrupt, not only stopServer, unblocks accept() by closing the
         * socket.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            stopServerSocket();
        }
    }

    public static class ClientThread extends Thread {
        private final String host;
        private final ClientListener callback;
        private Socket mSocket = null;
        /**
         * Holds at most 5 outgoing strings; send uses offer, so a full queue fails at once instead
         * of blocking the caller.
         */
        private final LinkedBlockingDeque<String> mQueue = new LinkedBlockingDeque<>(5);

        public ClientThread(@NonNull String host, @NonNull ClientListener callback) {
            this.host = host;
            this.callback = callback;
        }

        @Override
        public void run() {
            // try-with-resources closes socket and streams when the loop ends or anything throws,
            // including the InterruptedException that stopClient causes in take().
            try (Socket socket = new Socket(host, PORT);
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                 PrintWriter out = new PrintWriter(socket.getOutputStream())) {
                mSocket = socket;
                LogUtil.i(TAG, "connect to server:", socket.getInetAddress().getHostAddress(), ":", socket.getPort());
                callback.onConnect(true);
                // Lockstep: take one queued string, write it as a line, then block for one reply
                // line before taking the next. For example, sending "a" then "b" quickly queues
                // both, but "b" is written only after the answer to "a" has been read.
                while (!isInterrupted() && !mSocket.isClosed()) {
                    String str = mQueue.take();
                    // Empty strings are dropped without being sent and without waiting for a
                    // reply.
                    if (TextUtils.isEmpty(str)) continue;
                    LogUtil.i(TAG, "to server >> ", str);
                    out.println(str);
                    out.flush();
                    String read = in.readLine();
                    // A null read is end of stream from the server and is not passed to onReply.
                    if (read != null) {
                        callback.onReply(read);
                    }
                }
                LogUtil.i(TAG, "ClientThread end");
            } catch (Exception e) {
                LogUtil.e(TAG, "ClientThread e:", e);
                callback.onConnect(false);
            }
        }

        public boolean send(String data) {
            return mQueue.offer(data);
        }

        public void stopClientSocket() {
            try {
                if (mSocket != null && !mSocket.isClosed()) {
                    LogUtil.i(TAG, "stopClientSocket");
                    mSocket.close();
                }
            } catch (Exception ignored) {
            }
            mSocket = null;
        }

        /**
         * Closing the socket unblocks a pending readLine, while the interrupt unblocks take().
         */
        @Override
        public void interrupt() {
            super.interrupt();
            stopClientSocket();
        }
    }

    /**
     * Serves one accepted connection until the peer closes it or the thread is interrupted.
     */
    public static class ServerClientThread extends Thread {
        private final Socket mSocket;
        private final ServerHandler mHandler;

        public ServerClientThread(Socket socket, @NonNull ServerHandler handler) {
            mSocket = socket;
            mHandler = handler;
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
                 PrintWriter out = new PrintWriter(mSocket.getOutputStream())) {
                String str;
                // Each request line gets one reply line, in order.
                while (!mSocket.isClosed()) {
                    str = in.readLine();
                    if (str != null) {
                        LogUtil.i(TAG, "from client << ", str);
                        // Whatever the handler returns is written as one line; a null return is
                        // printed by PrintWriter as the text null.
                        String reply = mHandler.reply(str);
                        out.println(reply);
                        out.flush();
                        LogUtil.i(TAG, "to client >> ", reply);
                    } else {
                        // end of stream: the client has disconnected
                        break;
                    }
                }
                LogUtil.i(TAG, "ServerClientThread end");
            } catch (Exception e) {
                LogUtil.e(TAG, "ServerClientThread:", e);
            }
        }

        public void stopServerClient() {
            LogUtil.i(TAG, "stopServerClient");
            try {
                if (mSocket != null && !mSocket.isClosed()) {
                    mSocket.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "stopServerClient e:", e);
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            stopServerClient();
        }
    }

    public interface ServerHandler {
        /**
         * Default echoes the request, so a handler overriding nothing makes the server an echo
         * server.
         */
        default String reply(String str) {
            return str;
        }

        default void onConnect(boolean success) {
            LogUtil.i(TAG, "ServerHandler onConnect:", success);
        }
    }

    public interface ClientListener {
        default void onConnect(boolean success) {
            LogUtil.i(TAG, "ClientListener onConnect:", success);
        }

        default void onReply(String reply) {
            LogUtil.i(TAG, "ClientListener onReply:", reply);
        }
    }
}
