/*
 * Wraps the ConnectivityManager passed in and exposes it as a public property.
 */
package network

import android.net.ConnectivityManager

class NetworkManager(val connectivityManager: ConnectivityManager)
