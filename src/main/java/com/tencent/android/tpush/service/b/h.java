/*
 * Runnable that holds four values fixed at construction. When run, it hands them to the static
 * method a.a and catches any Exception it throws, logging it under the XGService tag instead of
 * letting it leave run.
 */
package com.tencent.android.tpush.service.b;

import com.tencent.android.tpush.logging.TLog;
import com.tencent.android.tpush.service.channel.a_2;

import java.util.ArrayList;

class h
  implements Runnable
{
  final a service;
  final ArrayList list;
  final long time;
  final a_2 channel;
  
  h(a service, ArrayList list, long time, a_2 channel)
  {
    this.service = service;
    this.list = list;
    this.time = time;
    this.channel = channel;
  }
  
  public void run()
  {
    try
    {
      // The stored service instance is passed back as the first argument, together with the
      // captured list, time and channel.
      a.a(this.service, this.list, this.time, this.channel);
      return;
    }
    catch (Exception exception)
    {
      // Logs with an empty message plus the exception itself, and run then returns normally.
      TLog.e("XGService", "", exception);
    }
  }
}
