// Stand-in for the RTMP camera streamer library (not served): the connection events a stream reports.
package com.pedro.rtmp.utils

interface ConnectCheckerRtmp {
    fun onConnectionStartedRtmp(rtmpUrl: String)
    fun onAuthSuccessRtmp()
    fun onAuthErrorRtmp()
    fun onConnectionSuccessRtmp()
    fun onConnectionFailedRtmp(reason: String)
    fun onDisconnectRtmp()
    fun onNewBitrateRtmp(bitrate: Long)
}
