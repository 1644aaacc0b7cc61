package com.solnorix.music;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class q {
    static Context context;

    public q(Context context) {
        q.context = context;
    }

    // the active network is a VPN
    public static boolean isVpnUsed() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    // a proxy is set for the active network
    public static boolean isWifiProxy() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        return network != null && cm.getLinkProperties(network) != null
                && cm.getLinkProperties(network).getHttpProxy() != null;
    }
}
