/*
 * Holds the game's English texts in one array indexed by a fixed numeric id. get returns an entry
 * unchanged, and format also fills its numbered placeholders from a caller-supplied array.
 */
package com.nokia.mid.appl.gtour;

/**
 * The game's string table (English). Numbered arguments are written {0}, {1}, ...
 */
public final class Texts {
	/**
	 * Callers look entries up by position, so inserting, removing or reordering entries changes
	 * the text shown for every later id.
	 */
	private static final String[] texts = {
		/* 0 */ "Aim: {0} left, {1} right.\n{2} starts the swing, {3} again sets the power.\n"
				+ "Club: {4} previous, {5} next.\n{6}: view of the target area.\n"
				+ "Left soft key: overhead view.\nRight soft key: game menu.",
		/* 1 */ "Player names",
		/* 2 */ "Player {0}",
		/* 3 */ "Player {0}",
		/* 4 */ "Select hole",
		/* 5 */ "High scores",
		/* 6 */ "{0}. {1} {2}",
		/* 7 */ "Hole {0}",
		/* 8 */ "Other",
		/* 9 */ "Birdie",
		/* 10 */ "Bogey",
		/* 11 */ "Hole {0}: {1} strokes",
		/* 12 */ "Par {0}, best {1}",
		/* 13 */ "Double bogey",
		/* 14 */ "Albatross",
		/* 15 */ "Eagle",
		/* 16 */ "Hole in one",
		/* 17 */ "Par",
		/* 18 */ "Quadruple bogey",
		/* 19 */ "Triple bogey",
		/* 20 */ "Holed",
		/* 21 */ "Birdie",
		/* 22 */ "Bogey",
		/* 23 */ "Double bogey",
		/* 24 */ "Albatross",
		/* 25 */ "Eagle",
		/* 26 */ "ft",
		/* 27 */ "ft",
		/* 28 */ "yds",
		/* 29 */ "Paused",
		/* 30 */ "mph",
		/* 31 */ "Par",
		/* 32 */ "Stroke",
		/* 33 */ "Hole in one",
		/* 34 */ "Hole",
		/* 35 */ "Lakeside Links",
		/* 36 */ "Out of bounds",
		/* 37 */ "Par",
		/* 38 */ "Quadruple bogey",
		/* 39 */ "Scorecard",
		/* 40 */ "Stroke limit reached",
		/* 41 */ "Penalty stroke",
		/* 42 */ "Triple bogey",
		/* 43 */ "Water hazard",
		/* 44 */ "yds",
		/* 45 */ "Golf Tour",
		/* 46 */ "1 player",
		/* 47 */ "2 players",
		/* 48 */ "3 players",
		/* 49 */ "4 players",
		/* 50 */ "Back nine",
		/* 51 */ "Front nine",
		/* 52 */ "18 holes",
		/* 53 */ "New game",
		/* 54 */ "Single hole",
		/* 55 */ "Back",
		/* 56 */ "Continue game",
		/* 57 */ "Edit names",
		/* 58 */ "Saving failed",
		/* 59 */ "Exit",
		/* 60 */ "Results",
		/* 61 */ "High scores",
		/* 62 */ "Help",
		/* 63 */ "Help",
		/* 64 */ "New game",
		/* 65 */ "Continue",
		/* 66 */ "Start",
		/* 67 */ "Save and quit"
	};

	private Texts() {
	}

	/**
	 * An id outside 0-67 throws ArrayIndexOutOfBoundsException.
	 */
	public static String get(int id) {
		return texts[id];
	}

	/**
	 * @return the text with each {n} replaced by args[n].
	 */
	public static String format(int id, String[] args) {
		String text = texts[id];
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only a single character between the braces counts as a placeholder, so "{10}" is
			// copied literally. Checking i + 2 first keeps a trailing "{" from reading past the
			// end.
			if (c == '{' && i + 2 < text.length() && text.charAt(i + 2) == '}') {
				// The digit minus '0' picks the argument, so args must reach the highest index
				// used. For example, format(7, {"5"}) gives "Hole 5".
				out.append(args[text.charAt(i + 1) - '0']);
				// Together with the loop's i++, this skips the digit and the closing brace.
				i += 2;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
