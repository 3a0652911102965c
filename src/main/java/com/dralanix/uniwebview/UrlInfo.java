/*
 * Plain mutable holder for a URL together with its MIME type and file name.
 */
package com.dralanix.uniwebview;

public final class UrlInfo {
    public String filename;
    public String mimeType;
    public String url;
}
