/*
 * Holds an app's data, cache and code byte counts. The no-argument constructor leaves all three at
 * zero, which serves as a placeholder until real sizes are stored.
 */
package com.pelvivik.androidinfo.pojo;

/**
 * @noinspection ALL
 */
public class AppSize {
    private long cacheSize, dataSize, codeSize;

    public AppSize() {}

    public AppSize(long dataSize, long cacheSize, long codeSize) {
        this.dataSize = dataSize;
        this.cacheSize = cacheSize;
        this.codeSize = codeSize;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getDataSize() {
        return dataSize;
    }
}
