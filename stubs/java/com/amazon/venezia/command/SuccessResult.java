// Stand-in for the Amazon In-App Purchasing SDK (not the real library): a store call's successful result and its data.
package com.amazon.venezia.command;

import java.util.Map;

public final class SuccessResult {

    private final Map<String, Object> data;

    public SuccessResult(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
