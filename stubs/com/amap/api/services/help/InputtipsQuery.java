/* Stand-in for the AMap search SDK: a request for input suggestions. */
package com.amap.api.services.help;

public class InputtipsQuery {

    public InputtipsQuery(String keyword, String city) {
    }

    public void setCityLimit(boolean cityLimit) {
    }
}
