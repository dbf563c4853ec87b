/*
 * Checks strings for dotted IPv4 and colon-separated IPv6 address syntax through a shared
 * singleton. The IPv4 check uses a regex with four digit groups, then range-checks each group. The
 * IPv6 check splits on colons, normalizes the empty parts that "::" leaves, validates each hex
 * group, and lets a final dotted part stand for two groups via the IPv4 check.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IpAddressValidator {

	public final PatternMatcher ipv4Pattern;
	public final static IpAddressValidator INSTANCE = new IpAddressValidator();

	public IpAddressValidator() {
		// Captures four groups of one to three digits each; the range and leading-zero rules are
		// applied afterwards in isIpv4Address.
		this.ipv4Pattern = new PatternMatcher("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
	}

	public boolean isIpv6Address(final String value) {

		final boolean isCompressed = value.contains("::");
		// At most one "::" compression is allowed.
		if (isCompressed && (value.indexOf("::") != value.lastIndexOf("::"))) {
			return false;
		}
		// A single leading or trailing colon is invalid; only a doubled one is allowed at either
		// end.
		if (((value.startsWith(":") && !value.startsWith("::"))) || ((value.endsWith(":") && !value.endsWith("::")))) {
			return false;
		}
		// String.split drops trailing empty strings, so the fix-ups below restore exactly one
		// empty part for the compression. For example, "1::" splits to ["1"] and becomes ["1",
		// ""]; "::1" splits to ["", "", "1"] and becomes ["", "1"].
		String[] parts = value.split(":");
		if (isCompressed) {
			List<String> pList = new ArrayList<String>(Arrays.asList(parts));
			if (value.endsWith("::")) {
				pList.add("");
			} else if (value.startsWith("::") && !pList.isEmpty()) {
				pList.remove(0);
			}
			parts = pList.toArray(new String[pList.size()]);
		}
		if (parts.length > 8) {
			return false;
		}
		int numberOfParts = 0;
		int numberOfEmptyParts = 0;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.length() == 0) {
				numberOfEmptyParts += 1;
				// Two empty parts in a row would mean a stray extra colon.
				if (numberOfEmptyParts > 1) {
					return false;
				}
			} else {
				numberOfEmptyParts = 0;
				if (((i == parts.length - 1)) && part.contains(".")) {
					if (!isIpv4Address(part)) {
						return false;
					}
					numberOfParts += 2;
					continue;

				}
				if (part.length() > 4) {
					return false;
				}
				try {
					// The length limit of 4 keeps the hex value within 0 to 0xffff; non-hex text
					// throws and is rejected.
					final int intValue = Integer.parseInt(part, 16);
					if (intValue < 0 || intValue > 0xffff) {
						return false;
					}
				} catch (NumberFormatException ex) {
					return false;
				}
			}
			numberOfParts++;
		}
		// Without "::" exactly eight groups are required; with it, fewer are allowed but never
		// more than eight. "1:2:3:4:5:6:7:8" passes; "1:2:3" passes only as "1::2:3".
		return !(numberOfParts > 8 || (numberOfParts < 8 && !isCompressed));
	}

	public boolean isIpv4Address(final String value) {

		String[] patternMatches = ipv4Pattern.matchGroups(value);
		if (patternMatches == null) {
			return false;
		}
		for (String part : patternMatches) {
			if (part == null || part.length() == 0) {
				return false;
			}
			int intValue;
			try {
				intValue = Integer.parseInt(part);
				if (intValue > 255) {
					return false;
				}
			} catch (NumberFormatException ex) {
				return false;
			}
			if (part.length() > 1 && part.startsWith("0")) {
				return false;
			}
		}
		return true;
	}
}
