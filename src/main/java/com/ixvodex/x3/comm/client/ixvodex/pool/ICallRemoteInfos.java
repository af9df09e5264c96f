/*
 * Read-only access to the request, pool and subprogram ids, and to the user, password and language
 * a pool call carries.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

/**
 * What a call through the pool needs: request id, pool alias, subprogram id, and the user,
 * password and language of the call.
 */
public interface ICallRemoteInfos {

	String getCodeUser();

	String getId();

	String getLang();

	String getPass();

	String getPoolAlias();

	String getSpgmId();
}
