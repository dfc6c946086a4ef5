/*
 * Generic one-method callback that hands over a single received object of type T.
 */
package com.soltavik.games.listener;

public interface IReceive<T> {

	void onReceived(T object);
}
