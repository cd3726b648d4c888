/*
 * Splits one input line into commands made of words: spaces end a word, semicolons end a word and
 * a command, and single or double quotes group text, spaces and semicolons included. Characters
 * collect in a ResultHolder buffer that is flushed into the current command, then into the result.
 * Example: a "b c";d gives [[a, b c], [d]].
 */
package org.talend.commandline.cli;

import java.util.ArrayList;
import java.util.List;

import org.talend.commandline.ParserException;

public class ArgsParser {

	public List<String[]> parseCommand(String input) throws ParserException {
		ResultHolder resultHolder = new ResultHolder();
		// The newline sentinel means no quote is open.
		char quotedChar = '\n';
		boolean escape = false;
		for (int i = 0; i < input.length(); i++) {
			char currentChar = input.charAt(i);
			// The backslash itself is dropped; a second backslash in a row fails this test, since
			// escape is true, and is kept as text.
			if (!escape & (currentChar == '\\')) {
				escape = true;
				continue;
			}
			if (quotedChar == '\n') {
				if (currentChar == ' ') {
					// Repeated spaces add no empty words because addString skips an empty buffer.
					resultHolder.addString();
				} else if(currentChar == ';' ) {
					resultHolder.addString();
					resultHolder.addCommand();
				} else if(!escape & ((currentChar == '\'') | (currentChar == '"'))) {
					quotedChar = currentChar;
				} else {
					resultHolder.addToBuffer(currentChar);
				}
			} else {
				// only the quote character that opened the quoted part closes it
				if (!escape & (currentChar == quotedChar)) {
					quotedChar = '\n';
				} else {
					resultHolder.addToBuffer(currentChar);
				}
			}
			// An escape affects exactly one following character.
			escape = false;
		}
		// An unclosed quote fails the whole line, e.g. say "hi.
		if (quotedChar != '\n') {
			throw new ParserException("wrong number of " + quotedChar
					+ " characters");
		}
		// The line need not end with a semicolon, so the last word and command are flushed here;
		// empty input returns an empty list.
		resultHolder.addString();
		resultHolder.addCommand();
		return resultHolder.getResult();
	}
	
		
	private class ResultHolder {
		private List<String[]> result = new ArrayList<String[]>();
		private List<String> tempCommand = new ArrayList<String>();
		private StringBuffer buffer = new StringBuffer(200);
		
		void addCommand() {
			// Empty commands, as from ";;" or an empty quoted string alone, are dropped.
			if (tempCommand.size() > 0) {
				result.add(tempCommand.toArray(new String[0]));
				tempCommand = new ArrayList<String>();
			}
		}
		
		void addString() {
			String string = buffer.toString();
			buffer = new StringBuffer();
			if (string.length() > 0) {
				tempCommand.add(string);
			}
		}
		
		void addToBuffer(char currentChar) {
			buffer.append(currentChar);
		}
		
		List<String[]> getResult() {
			return result;
		}
	}

}
