// Stand-in for the Yandex ads SDK, an ad service that is not served: a banner that loads at once when it has a block id.
package com.yandex.mobile.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String blockId;
    private AdEventListener adEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adEventListener == null) return; // destroyed
        if (blockId == null || blockId.isEmpty()) {
            adEventListener.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.INVALID_REQUEST, "no block id"));
            return;
        }
        adEventListener.onAdLoaded();
        trackImpression(adEventListener);
    }

    public void destroy() {
        adEventListener = null;
    }

    /** The listener interfaces don't declare onAdImpressionTracked(): a listener that has it is called by name. */
    static void trackImpression(Object listener) {
        try {
            listener.getClass().getMethod("onAdImpressionTracked").invoke(listener);
        } catch (NoSuchMethodException ignored) {
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
