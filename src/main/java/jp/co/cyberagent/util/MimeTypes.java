/*
 * Holds a public, reassignable default MIME type for generic binary data.
 */
package jp.co.cyberagent.util;

public final class MimeTypes {

	public static String defaultMimeType = "application/octet-stream";
	
}
