/*
 * Stand-in for the operator's SMS billing: there is no operator here, so every send is refused
 * and a single-player game is never paid for. MicroEmulator's Connector instantiates this class
 * for the sms scheme; tests that need a paid send register their own sms connector instead.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    /**
     * Opens for any sms address, as a phone does before it tries to send.
     */
    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    /**
     * Gives a text message; the payload only matters to an operator, and there is none.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String data) {
            }
        };
    }

    /**
     * No operator answers: the message is not sent and the game stays unpaid.
     */
    public void send(Message msg) throws IOException {
        throw new IOException("no operator to send " + this.address + " through: unpaid");
    }

    public void close() throws IOException {
    }
}
