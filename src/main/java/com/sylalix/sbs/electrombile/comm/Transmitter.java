/*
 * Contract for a channel that sends bytes to a target, reports its charset, and closes.
 */
package com.sylalix.sbs.electrombile.comm;

public abstract interface Transmitter
{
  public abstract void close();

  public abstract String getCharset();

  public abstract String getTarget();

  public abstract boolean isBaseCharCommunication();

  public abstract boolean transmitData(byte[] data);
}
