// Stand-in for the Baidu Map SDK coordinate types (not served here).
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
