package apps.simrd.melodynotepad;

/**
 * One element of a Staccato-style melody string: a note, a rest or a barline. Which of isBar,
 * isRest or noteLetter is set decides how toString() writes it back.
 */
public class StaccatoToken implements Cloneable {

	public boolean isBeamedWithPrevious ;   // Beamed with previous note [_]
	public char    noteLetter;              // A-G note letter
	public char    accidentalReal;          // Real accidental:  #  b  n  Symbols:  'sharp'  'flat'  'natural'
	public char    accidentalDisplay = ' '; // Display accidental: #  b  n  Symbols:  'sharp'  'flat'  'natural'
	public int     octave;                  // Music Octave position
	public char    duration;                // Notes/Rests:  w = whole  h = Half  q = Quarter  i = eIghth  s = Sixteenth t = Thirty-second x = Sixty-fourth
	public int     noteDurationClicked;     // New note duration clicked
	public boolean isDotted;                // Dotted note or rest
	public boolean isTieStart;              // Tie start
	public boolean isTripletStart;          // Triplet start
	public boolean isRest;                  // Note or Rest
	public boolean isBar;                   // Barline
	public boolean isRepeatForward;         // Repeat forward
	public boolean isRepeatBackward;        // Repeat backward
	public int     voltaBracket;            // Volta bracket  0, 1, 2 (Volta-1, Volta-2)


	///////////////////
	//  Constructor  //
	////////////////////////////////////////////
	public StaccatoToken() {

		isBeamedWithPrevious = false;
		accidentalDisplay    = ' ';          // do not show accidental symbols by default
		octave               = 0;
		isDotted             = false;
		isTieStart           = false;
		isTripletStart       = false;
		isRest               = false;
		isBar                = false;
		isRepeatForward      = false;
		isRepeatBackward     = false;
		voltaBracket         = 0;
	}


	////////////////////////////
	//  Constructor - string  //
	////////////////////////////////////////////////////
	public StaccatoToken(String theStaccatoElement) {

		this();

		// Add space to end to avoid checking for the end of the string
		int index = 0;
		// The trailing space acts as a sentinel, so every charAt(++index) up to the first space
		// stays in range and each "== ' '" test ends the parse early. An empty input still throws,
		// because charAt(0) meets the space and charAt(1) then goes past the end.
		String staccatoElement = theStaccatoElement + " ";  // Space at end for end of element
		char firstLetter = staccatoElement.charAt(index);   // Save first letter for parsing
		char nextLetter;

		// A rest defaults to a quarter. Only one of w h q i s t x o is taken as its duration, and
		// any other letter leaves the default in place.
		if (Character.toUpperCase(firstLetter) == 'R') {

			isRest = true;
			duration = 'q';  // most common rest
			nextLetter = Character.toLowerCase(staccatoElement.charAt(++index));
			if (nextLetter == ' ') return;
			if (nextLetter == 'w' || nextLetter == 'h' || nextLetter == 'q' || nextLetter == 'i' || nextLetter == 's' || nextLetter == 't' || nextLetter == 'x' || nextLetter == 'o') {
				duration = nextLetter;
			}
		}

		else if (firstLetter == '1' || firstLetter == '2' || firstLetter == '|' || firstLetter == ':') {
			// A barline starts with a volta number 1 or 2, or with ':' or '|'
			// Save Volta bar if present, consume the digits, get next char
			isBar = true;
			// A leading 1 or 2 is the volta number and is consumed before the repeat marks. For
			// example "2:|" gives voltaBracket 2 and isRepeatBackward true.
			if (firstLetter == '1') {
				voltaBracket = 1;
				nextLetter = staccatoElement.charAt(++index);
			}
			else if (firstLetter == '2') {
				voltaBracket = 2;
				nextLetter = staccatoElement.charAt(++index);
			}
			else {
				nextLetter = firstLetter;
			}
			// If we have a repeat backward then process it, and get next char
			if (nextLetter == ':') {
				isRepeatBackward = true;
				nextLetter = staccatoElement.charAt(++index);
			}
			// |: marks a repeat forward
			if (nextLetter == '|' && staccatoElement.charAt(index + 1) == ':') {
				isRepeatForward = true;
			}
		}

		else if (firstLetter == '_' || (Character.toUpperCase(firstLetter) >= 'A' && Character.toUpperCase(firstLetter) <= 'G')) {

			noteLetter = 'C';
			octave = 4;
			duration = 'q';  // most common duration

			// index is still 0 here, so this re-reads the first letter so that a leading '_' can
			// be consumed.
			nextLetter = staccatoElement.charAt(index);
			if (nextLetter == '_') {

				isBeamedWithPrevious = true;
				nextLetter = staccatoElement.charAt(++index);
				if (nextLetter == ' ') return;
			}
			// Set note letter
			noteLetter = Character.toUpperCase(nextLetter);

			nextLetter = staccatoElement.charAt(++index);
			if (nextLetter == ' ') return;
			// Looking for accidental symbols  # b n at this point
			if (nextLetter == '#' || nextLetter == 'b' || nextLetter == 'n') {

				// Only the display accidental is parsed. accidentalReal is never set by this
				// constructor.
				accidentalDisplay = nextLetter;
				nextLetter = staccatoElement.charAt(++index);
				if (nextLetter == ' ') return;
			}

			// Current char should be the octave
			// Concatenate the char to an empty string to parse it
			octave = Integer.parseInt("" + nextLetter);

			nextLetter = staccatoElement.charAt(++index);
			if (nextLetter == ' ') return;
			// Set duration if valid otherwise keep the default quarter
			nextLetter = Character.toLowerCase(nextLetter);
			if (nextLetter == 'w' || nextLetter == 'h' || nextLetter == 'q' || nextLetter == 'i' || nextLetter == 's' || nextLetter == 't' || nextLetter == 'x' || nextLetter == 'o') {
				duration = nextLetter;
				nextLetter = staccatoElement.charAt(++index);
				if (nextLetter == ' ') return;
			}

			// Check for following symbols, particularly  - . *
			if (nextLetter == '-') {
				isTieStart = true;
				nextLetter = staccatoElement.charAt(++index);
				if (nextLetter == ' ') return;
			}
			if (nextLetter == '.') {
				isDotted = true;
				nextLetter = staccatoElement.charAt(++index);
				if (nextLetter == ' ') return;
			}
			if (nextLetter == '*') {
				isTripletStart = true;
				nextLetter = staccatoElement.charAt(++index);
			}
		}
	}


	/////////////////
	//  clone()    //
	/////////////////
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Shallow copy. All fields are primitives, so the clone is fully independent.
		return super.clone();
	}


	/////////
	//  toString()  //
	//////////////////////////////////////////////
	@Override
	public String toString() {

		String returnedString = "";
		StringBuilder returnedNote = new StringBuilder("");

		// Written even for a bar or rest. For a note this round-trips with the constructor, for
		// example "_C#5i-." gives the same text back.
		if (isBeamedWithPrevious) returnedString += "_";
		if (isBar) {
			if (voltaBracket > 0) returnedString += "" + voltaBracket;
			if (isRepeatBackward) returnedString += ":";
			returnedString += "|";
			if (isRepeatForward) returnedString += ":";
		}
		else if (isRest) returnedString += "R" + duration;
		else if (noteLetter != '\0') {
			returnedString += "" + noteLetter;
			if (accidentalDisplay == '#' || accidentalDisplay == 'b' || accidentalDisplay == 'n') {
				returnedString += accidentalDisplay;
			}
			returnedString += "" + octave;
			returnedString += duration;
			if (isTieStart) returnedString += "-";
			if (isDotted) returnedString += ".";
			if (isTripletStart) returnedString += "*";
		}
		returnedNote.append(returnedString);
		return returnedNote.toString();
	}

	static final public int NOTE_DURATION_CLICKED_8TH  = 8;
	static final public int NOTE_DURATION_CLICKED_16TH = 16;
}
