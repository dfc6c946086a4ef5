/*
 * Receives the new connectivity state, online or offline, when it is reported.
 */
package com.soltavik.games.listener;

public interface NetworkStateListener {

	 void onNetworkStateChanged(boolean online);
}
