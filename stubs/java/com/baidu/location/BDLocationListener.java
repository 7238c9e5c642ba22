/*
 * Stand-in for com.baidu.location.BDLocationListener of Baidu's location SDK (not served by any
 * registry): receives each location fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
