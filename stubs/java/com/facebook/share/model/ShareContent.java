// Stand-in for the Facebook SDK's ShareContent (base of the shared link and photo contents).
package com.facebook.share.model;

public abstract class ShareContent {
    /** Null when the content can be shared, else why not. */
    public abstract String problem();
}
