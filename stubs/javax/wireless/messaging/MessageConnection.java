/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves: only the
 * members that GomokuCanvas calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection opened with Connector.open on an sms:// address; close() comes from Connection.
 */
public interface MessageConnection extends Connection {
    /**
     * Makes an empty message of the given type ("text") addressed to this connection's address.
     */
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
