package com.netease.mpay.widget.net;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Queries an NTP server over UDP and returns the server time at reply. Replies that fail sanity
 * checks are rejected with IOException.
 */
public class NtpClient {
    private static float rootDelayMax = 100;//max allowed root delay 100 ms.
    private static float rootDispersionMax = 100;//max allowed root dispersion 100 ms.
    private static int serverResponseDelayMax = 750;//max allowed response delay 750 ms.

    private int toUnsigned(byte b) {
        return b & 0x0ff;
    }

    /**
     * Offset ((T1 - T0) + (T2 - T3)) / 2. For example, T0=1000, T1=1600, T2=1602, T3=1010 gives
     * (600 + 592) / 2 = 596.
     */
    private long computeOffset(long[] ntpTimes) {
        long delta0 = ntpTimes[1] - ntpTimes[0];
        long delta1 = ntpTimes[2] - ntpTimes[3];
        return (delta0 + delta1) / 2;
    }

    /**
     * Local receive time T3 corrected by the offset, e.g. 1010 + 596 = 1606.
     */
    private long computeClockTime(long[] ntpTimes) {
        return computeOffset(ntpTimes) + ntpTimes[3];
    }

    /**
     * Root delay and dispersion are 16.16 fixed-point seconds, so 65536 becomes 1000 ms.
     */
    private double fixedPointToDouble(long ms) {
        return ((double)ms) / 65.536;
    }

    private void setClientMode(byte[] bytes) {
        // bits order: LI(2) VN(3) Mode(3).
        // NTP v3 with client mode, and no leap second adjustment.
        bytes[0] = 0x1b;
    }

    private long readInt(byte[] b, int offset) {
        long ret = ((((long)toUnsigned(b[offset])) << 24)
            + (((long)toUnsigned(b[offset + 1])) << 16)
            + (((long)toUnsigned(b[offset + 2])) << 8)
            + ((long)toUnsigned(b[offset + 3])));
        return ret;
    }

    private long readTimestamp(byte[] b, int offset) {
        long seconds = readInt(b, offset);// unit: second, since 1900
        long fraction = readInt(b, offset + 4);// unit: 1/2^32 second
        // 2208988800 is the number of seconds from 1900 to 1970. A fraction of 0x80000000 maps to
        // 500 ms.
        return ((seconds - 2208988800L) * 1000L) + (fraction * 1000L / 0x100000000L);
    }

    private void writeTimestamp(byte[] b, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        long ntpSeconds = seconds + 2208988800L; // seconds since 1900
        // Scales milliseconds to a 32-bit fraction, e.g. 500 ms becomes 0x80000000.
        long fraction = (milliseconds << 32) / 1000;
        b[offset] = (byte)(ntpSeconds >> 24);
        b[offset + 1] = (byte)(ntpSeconds >> 16);
        b[offset + 2] = (byte)(ntpSeconds >> 8);
        b[offset + 3] = (byte) ntpSeconds;
        b[offset + 4] = (byte)(fraction >> 24);
        b[offset + 5] = (byte)(fraction >> 16);
        b[offset + 6] = (byte)(fraction >> 8);
        // low order bits should be random data
        b[offset + 7] = (byte)(Math.random() * 255);
    }

    /**
     * Sends an NTP request to the given host and processes the response.
     * @param ntpHost host name of the NTP server
     * @return The corrected current time in milliseconds.
     * @throws java.io.IOException throws IOException.
     */
    public synchronized long requestTime(String ntpHost) throws IOException {
        final int NTP_PORT= 123;// see Network Time Protocol specification, NTP uses UDP port 123.
        int NTP_PACKET_SIZE = 48;// NTP packet size in bytes
        int sendPacketLength = NTP_PACKET_SIZE;
        byte[] sendBuf = new byte[NTP_PACKET_SIZE];
        DatagramPacket sendPacket;
        DatagramPacket receivePacket;
        DatagramSocket socket = null;

        try {
            InetAddress address = InetAddress.getByName(ntpHost);
            sendPacket = new DatagramPacket(sendBuf, sendPacketLength, address, NTP_PORT);
            // The packet uses sendBuf itself, so setting the mode byte after creating the packet
            // still changes what is sent.
            setClientMode(sendBuf);

            long requestClockTime = System.currentTimeMillis();
            // The round trip is measured on elapsed realtime, so a wall-clock change during the
            // request does not skew T3.
            long requestHardwareTime = SystemClock.elapsedRealtime();
            // The server echoes this transmit timestamp back as the Originate Timestamp read
            // below.
            writeTimestamp(sendBuf, 40, requestClockTime);

            socket = new DatagramSocket();
            // receive throws SocketTimeoutException if no reply arrives within 3 s.
            socket.setSoTimeout(3000);
            socket.send(sendPacket);
            long[] ntpTimes = new long[8];
            // The reply overwrites the request in the same buffer.
            receivePacket = new DatagramPacket(sendBuf, NTP_PACKET_SIZE);
            socket.receive(receivePacket);

            long responseHardwareTime  = SystemClock.elapsedRealtime();
            long responseClockTime = requestClockTime + (responseHardwareTime - requestHardwareTime);
            ntpTimes[7] = responseHardwareTime;

            long originateTime = readTimestamp(sendBuf, 24);// field Originate Timestamp, aka T0
            ntpTimes[0] = originateTime;
            long receiveTime = readTimestamp(sendBuf, 32);// field Receive Timestamp, aka T1
            ntpTimes[1] = receiveTime;
            long transmitTime = readTimestamp(sendBuf, 40);// field Transmit Timestamp, aka T2
            ntpTimes[2] = transmitTime;
            ntpTimes[3] = responseClockTime;

            long rootDelay = readInt(sendBuf, 4);
            ntpTimes[4] = rootDelay;
            if (fixedPointToDouble(rootDelay) > rootDelayMax) {
                throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");
            }

            long rootDispersion = readInt(sendBuf, 8);
            ntpTimes[5] = rootDispersion;
            if (fixedPointToDouble(rootDispersion) > rootDispersionMax) {
                throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");
            }

            byte mode = (byte) (sendBuf[0] & 0x7); // get mode: bits 0..2
            // 4 is server mode and 5 is broadcast mode. Anything else is not a server reply.
            if(mode != 4 && mode != 5) {
                throw new IOException("Invalid NTP response: mode invalid");
            }

            int stratum = sendBuf[1] & 0xff; // get stratum: bits 8..15
            ntpTimes[6] = stratum;
            // Stratum 0 (unspecified) and values above 15 are rejected.
            if(stratum < 1 || stratum > 15) {
                throw new IOException("Invalid response from NTP server: mode stratum");
            }

            byte leap = (byte) ((sendBuf[0] >> 6) & 0x3);// get leap: bits 6..7
            // Leap indicator 3 marks a server whose clock is not synchronized.
            if(leap == (byte) 3) {
                throw new IOException("Invalid response from NTP server: unsynchronized");
            }

            // round trip time minus the server's processing time
            double delay = (double) Math.abs((responseClockTime - originateTime) - (transmitTime - receiveTime));
            // With the sample times, the delay is (1010 - 1000) - (1602 - 1600) = 8 ms.
            if(delay >= serverResponseDelayMax) {
                throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");
            }

            // The echoed originate time must be within 10 s of now, which rejects replies that do
            // not belong to this request.
            if(Math.abs(originateTime - System.currentTimeMillis()) >= 10 * 1000) {
                throw new IOException("Invalid NTP response: time elapsed");
            }

            return computeClockTime(ntpTimes);
        } finally {
            // The socket is closed on every path, including validation failures.
            if (socket != null) {
                socket.close();
            }
        }
    }
}
