/* Stand-in for the AMap search SDK's input suggestions. It has no place database, so no
   suggestions are found. */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public Inputtips(Context context, InputtipsQuery query) {
    }

    public void setQuery(InputtipsQuery query) {
    }

    public List<Tip> requestInputtips() throws AMapException {
        return new ArrayList<>();
    }
}
