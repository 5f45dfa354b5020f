// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import fi.iki.elonen.NanoHTTPD;

public class AndroidServer extends NanoHTTPD {
    public AndroidServer(int port) { super(port); }
}
