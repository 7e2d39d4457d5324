// Stand-in for the Baidu Map SDK search result base (not served here): error and status.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error = ERRORNO.NO_ERROR;
    public int status;

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }
}
