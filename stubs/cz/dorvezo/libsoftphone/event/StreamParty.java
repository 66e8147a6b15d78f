/*
 * Stand-in for the softphone SDK (not the vendor's code): a dialled destination, matched to a saved
 * account, which gives the SIP URI "sip:<destination>@<account host>" ("invalid" without one).
 */
package cz.dorvezo.libsoftphone.event;

public class StreamParty {
    private final String destination;
    private final String accountId;

    public StreamParty(String destination) {
        this(destination, null);
    }

    private StreamParty(String destination, String accountId) {
        this.destination = destination;
        this.accountId = accountId;
    }

    public StreamParty match(String accountId) {
        return new StreamParty(destination, accountId);
    }

    public RemoteUser toRemoteUser() {
        return new RemoteUser("sip:" + destination + "@" + Engine.host(accountId), destination);
    }
}
