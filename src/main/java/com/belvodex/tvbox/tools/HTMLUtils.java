/*
 * Decodes HTML character references using a fixed table of named entities plus decimal numeric
 * references. The static table maps each full entity text, with ampersand and semicolon, to its
 * character, and unentityify looks each regex match up there or converts its digits.
 */
package com.belvodex.tvbox.tools;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLUtils {
	/**
	 * Public and mutable: entries added here are used by unentityify, but only names of lowercase
	 * letters can match its pattern.
	 */
	public static final HashMap<String, String> character = new HashMap<String, String>();
	static {
		character.put("&quot;", "\"");
		character.put("&apos;", "'");
		character.put("&amp;", "&");
		character.put("&lt;", "<");
		character.put("&gt;", ">");
		character.put("&nbsp;", " ");
		character.put("&iexcl;", "¡");
		character.put("&cent;", "¢");
		character.put("&pound;", "£");
		character.put("&curren;", "¤");
		character.put("&yen;", "¥");
		character.put("&brvbar;", "¦");
		character.put("&sect;", "§");
		character.put("&uml;", "¨");
		character.put("&copy;", "©");
		character.put("&ordf;", "ª");
		character.put("&laquo;", "«");
		character.put("&not;", "¬");
		// Maps to the invisible soft hyphen, built from code point 173.
		character.put("&shy;", String.valueOf(Character.toChars(173)));
		character.put("&reg;", "®");
		character.put("&macr;", "¯");
		character.put("&deg;", "°");
		character.put("&plusmn;", "±");
		character.put("&sup2;", "²");
		character.put("&sup3;", "³");
		character.put("&acute;", "´");
		character.put("&micro;", "µ");
		character.put("&para;", "¶");
		character.put("&middot;", "·");
		character.put("&cedil;", "¸");
		character.put("&sup1;", "¹");
		character.put("&ordm;", "º");
		character.put("&raquo;", "»");
		character.put("&frac14;", "¼");
		character.put("&frac12;", "½");
		character.put("&frac34;", "¾");
		character.put("&iquest;", "¿");
		character.put("&times;", "×");
		character.put("&divide;", "÷");
	}

	/**
	 * Replaces table entities and decimal references, so "&lt;b&gt;&#65;" becomes "<b>A". Hex
	 * forms such as "&#x41;" do not match and pass through unchanged.
	 */
	public static String unentityify(final String s) {
		// Group 1 captures only the digits of a decimal reference, so a null group means a named
		// entity matched.
		String regex = "&[a-z]+;|&#([0-9]+);";
		Pattern patt = Pattern.compile(regex);
		Matcher matcher = patt.matcher(s);
		StringBuffer sb = new StringBuffer();

		while (matcher.find()) {
			String s_ent = matcher.group();
			String s_dec = matcher.group(1);
			String replacement;
			if (s_dec == null) {
				replacement = character.get(s_ent);
				// Names not in the table are copied back as they were, so "&foo;" stays "&foo;".
				if (replacement == null)
					replacement = s_ent;
			} else {
				// Code points above 0xFFFF become a surrogate pair, so "&#128512;" yields two
				// chars. A number above 0x10FFFF throws IllegalArgumentException, and digits too
				// long for int throw NumberFormatException, both out of this method.
				int codepoint = Integer.parseInt(s_dec);
				replacement = String.valueOf(Character.toChars(codepoint));
			}

			// replacement is literal text, so '$' and '\' must not be treated as group references
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Copies the text after the last match; without it the tail of s would be lost.
		matcher.appendTail(sb);
		return sb.toString();
	}
}
