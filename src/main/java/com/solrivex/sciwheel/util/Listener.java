/*
 * Receives upload progress as an integer from 0 to 100.
 */
package com.solrivex.sciwheel.util;

public interface Listener {

    public void onProgress(int progress);

}
