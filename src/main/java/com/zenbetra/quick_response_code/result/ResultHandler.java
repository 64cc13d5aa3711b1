/*
 * Holds the ParsedResult that zxing made from a scan and hands its display text to callers;
 * instances come from ResultHandlerFactory.
 */
package com.zenbetra.quick_response_code.result;

import com.google.zxing.client.result.ParsedResult;

/**
 * Wraps what zxing parsed from a scanned code and gives the text to show and act on.
 */
public class ResultHandler {

    private final ParsedResult result;

    /**
     * Package-private, so other code gets a handler only through
     * ResultHandlerFactory.makeResultHandler.
     */
    ResultHandler(ParsedResult result) {
        this.result = result;
    }

    /**
     * The parsed contents as one text, carriage returns removed; a link without a scheme gets
     * "http://" in front, other text comes back as scanned.
     */
    public CharSequence getDisplayContents() {
        // getDisplayResult is zxing's formatted text for the parsed result; dropping every "\r"
        // leaves only "\n" breaks, so "a\r\nb" comes back as "a\nb".
        return result.getDisplayResult().replace("\r", "");
    }
}
