package com.mylhyl.acp;

import java.util.List;

/**
 * Stand-in for the Acp permission helper's AcpListener (the library isn't served by any
 * registry): the outcome of Acp.request.
 */
public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
