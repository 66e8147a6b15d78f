/*
 * Plain mutable holder for one call's statistics: traffic counts in each direction, jitter, packet
 * loss, round-trip times, signal level, NAT flags, network and codec names and call state, all set
 * and read directly by other code.
 */
package com.torlarex.teleconsole.interfaces;

public class CallInfo {

    public long trafficInBytes;
    public long trafficInPackets;
    public long trafficOutBytes;
    public long trafficOutPackets;
    public double jitterMs;
    public double avgJitterMs;
    public int packetLossNetwork;
    public int packetLossJitterBuffer;
    public int rttLast;
    public int rttAvg;
    public int signalLevel;
    public boolean symmetricNat;
    public boolean behindNat;
    public String accountName;
    public String networkName;
    public String networkType;
    public String callState;
    public String audioCodecIn;

    public String audioCodecOut;
}
