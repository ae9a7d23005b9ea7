/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.sina.wboard.command;

public class Net_OfflineDownload_Update_Command {

}
