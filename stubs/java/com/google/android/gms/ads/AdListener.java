// Stand-in for the outside ads library's AdListener, not the real one. The stand-in ads never
// load, so none of these is ever called by them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
