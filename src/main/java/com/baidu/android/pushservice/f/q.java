/*
 * Runs one send attempt for p: if a.b fails it only logs when a_2.a allows; otherwise it calls
 * access$2200 with the force flag and clears p.c.
 */
package com.baidu.android.pushservice.f;

import com.baidu.frontia.a.c.a;

class q
  implements Runnable
{
  final p b;
  final boolean a_4;

  q(p sender, boolean force)
  {
    this.b = sender;
    this.a_4 = force;
  }

  @Override
  public void run() {
    if (!a.b(this.b.a_4)) {
      if (com.baidu.android.pushservice.a_2.a(this.b.a_4))
        com.baidu.frontia.a.b.a.a.d("Statistics-BaseSender", "Network is not reachable!");
    }
    else {
      p.access$2200(this.b, this.a_4);
      this.b.c = false;
    }
  }
}
