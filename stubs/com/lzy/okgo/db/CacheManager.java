package com.lzy.okgo.db;

// Stand-in for the OkGo HTTP library's cache database, which no registry here serves. This app
// makes its requests without OkGo, so no response is ever cached and clear() has nothing to delete.
public class CacheManager {
    public static class CacheManagerHolder {
        public static final CacheManager instance = new CacheManager();
    }

    /**
     * The body is empty here, whereas OkGo's own clear() deletes every cached entry.
     */
    public void clear() {
    }
}
