/*
 * Turns broadcasts with action com.tj.im.action.xmpp into calls on three abstract hooks, chosen by
 * the integer EventId extra: 0 passes the JID extra to refresh, 1 calls Bind, 2 calls getMsg. The
 * constructor registers the receiver at once, so the context must be non-null and the owner must
 * later call unregisterReceiver.
 */
package com.tj.util.interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Xmpp 事件监听
 */
public abstract class XmppStatusListener {

    private BroadcastReceiver mReceiver;
    private Context mContext = null;

    public XmppStatusListener(Context extContext) {
        mContext = extContext;
        registerReceiver();
    }

    public void registerReceiver() {

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.tj.im.action.xmpp")) {
                    // A missing extra yields -1, and any value other than 0, 1 or 2 falls through
                    // the switch untouched.
                    int EventID = intent.getIntExtra("EventId", -1);
                    switch (EventID) {
                        case 0:
                            refresh(intent.getStringExtra("JID"));
                            break;
                        case 1:
                            Bind();
                            break;
                        case 2:
                            getMsg();
                            break;
                    }

                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tj.im.action.xmpp");
        // From Android 13 (TIRAMISU) an export flag can be passed; RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts out, while older versions register without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Catches the exception thrown when the receiver is not registered, such as on a second call,
     * so repeated cleanup does not crash.
     */
    public void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 状态改变
     */
    public abstract void refresh(String jid);

    /**
     * 请求绑定
     */
    public abstract void Bind();

    /**
     * 收到消息通知
     */
    public abstract void getMsg();
}
