/*
 * Part of the stand-in for the lender's backend (see LenderServer), which can't be had:
 * reads the form bodies the app sends, application/x-www-form-urlencoded (Volley)
 * or multipart/form-data (the xUtils uploads), into fields and at most one file.
 */
package backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Forms {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

	/** One uploaded file of a multipart body. */
	static final class Part {
		String field;
		String fileName;
		byte[] bytes;
	}

	private Forms() {
	}

	/** Fills {@code fields}; returns the file part of a multipart body, or null. */
	static Part parse(String contentType, byte[] body, Map<String, String> fields) throws UnsupportedEncodingException {
		Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (contentType == null || !contentType.startsWith("multipart/") || !b.find()) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			return null;
		}
		// ISO-8859-1 keeps every byte as one char, so the file bytes survive the split
		String all = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
		Part file = null;
		for (String chunk : all.split(Pattern.quote("\r\n--" + b.group(1)))) {
			int end = chunk.indexOf("\r\n\r\n");
			if (end < 0) {
				continue; // preamble or the closing "--"
			}
			String headers = chunk.substring(0, end);
			String content = chunk.substring(end + 4);
			Matcher name = NAME.matcher(headers);
			if (!name.find()) {
				continue;
			}
			Matcher fileName = FILENAME.matcher(headers);
			if (fileName.find()) {
				file = new Part();
				file.field = name.group(1);
				file.fileName = fileName.group(1);
				file.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}
}
