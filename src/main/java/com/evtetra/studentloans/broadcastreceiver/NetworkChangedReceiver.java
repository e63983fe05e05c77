/*
 * Shows a long toast with the no-connection message for any broadcast it receives while DeviceInfo
 * reports no network; a restored connection shows nothing.
 */
package com.evtetra.studentloans.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.utils.DeviceInfo;

public class NetworkChangedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!DeviceInfo.isNetworkConnected(context))
        {
            Toast.makeText(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG).show();
        }
    }
}
