package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MemoryCache {
    /**
     * Access order makes iteration run from least to most recently used.
     */
    private Map<String, Bitmap> cache=Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    private long size=0;//current allocated size
    private long limit=1000000;//max memory in bytes

    public MemoryCache(){
        //use 25% of available heap size
        limit=Runtime.getRuntime().maxMemory()/4;
        new StringBuilder("MemoryCache will use up to ").append(limit/1024./1024.).append("MB");
    }
}
