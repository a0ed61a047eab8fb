/*
 * Log kinds that Util.log maps to Android log levels; FRAGMENT, like DEBUG, is written at debug
 * level.
 */
package com.jalrenor.goodad;

/**
 * ログの種別。FRAGMENTはフラグメントのライフサイクルのログ(debugで出力)。
 */
enum LogType {
	DEBUG, INFO, WARN, ERROR, FRAGMENT
}
