/*
 * Stand-in for the Baidu map SDK's MKGeneralListener, the type of BMapManager.init's argument.
 * The app passes null, so it has no callbacks here.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
