/*
 * POSTs a coordinate pair, with source and target coordinate systems, to /search/coord under the
 * stored server address. The parsed result goes to the callback, and failures are only logged.
 */
package com.fensatra.oemsearch.network;

import android.content.Context;

import com.fensatra.oemsearch.api.requestConvertEarthPointResult;

import java.util.LinkedHashMap;
import java.util.Map;

/** 좌표계 변환 (srccoord -> destcoord) */
public class requestConvertEarthPoint extends requestBase<requestConvertEarthPointResult> {
    public interface Callback {
        void onSuccess(requestConvertEarthPointResult result);
    }

    private final Callback callback;

    public requestConvertEarthPoint(Context context, String x, String y, String srccoord, String destcoord, Callback callback) {
        super(requestConvertEarthPointResult.class);
        this.callback = callback;
        // LinkedHashMap keeps insertion order, so Gson writes xcoord, ycoord, srccoord and
        // destcoord in that order.
        Map<String, String> body = new LinkedHashMap<>();
        body.put("xcoord", x);
        body.put("ycoord", y);
        body.put("srccoord", srccoord);
        body.put("destcoord", destcoord);
        send(context, "POST", "/search/coord", body);
    }

    @Override
    void onSuccess(requestConvertEarthPointResult result) {
        callback.onSuccess(result);
    }
}
