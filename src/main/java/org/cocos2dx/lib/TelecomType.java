/*
 * Carrier categories returned by SIMCardInfo.getProvidersType, with other as fallback.
 */
package org.cocos2dx.lib;

enum TelecomType {
    other,
    yidong,
    liantong,
    dianxin
}
