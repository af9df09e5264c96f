package com.zenvonor.x3.comm.protocol.client;

/**
 * The connection of a comm client to its server.
 */
public interface IConnClient extends IX3Connection {
}
