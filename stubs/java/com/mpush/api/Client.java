// Stand-in for the mpush Java client: a long connection to the push server.
package com.mpush.api;

public interface Client {
    void start();

    void healthCheck();

    void ack(int messageId);

    void destroy();
}
