/*
 * Holds one saved player record for an 18-hole round: a name, a total, and per-hole scores and
 * strokes. writeTo stores the name as UTF, then the total, then 18 score and stroke pairs
 * interleaved. readFrom reads exactly that order back, so the two must change together.
 */
package quareza.menu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveSlot {

	public String name;

	public int total;
	public int[] scores = new int[18];
	public int[] strokes = new int[18];

	final void reset(String n) {
		this.name = n;

		this.total = 0;
		for (int i = 0; i < 18; i++) {
			this.scores[i] = 0;

			this.strokes[i] = 0;
		}
	}

	/**
	 * Copies array contents element by element, so the two slots keep separate arrays.
	 */
	final void copyFrom(SaveSlot s) {
		this.name = s.name;

		this.total = s.total;
		for (int i = 0; i < 18; i++) {
			this.scores[i] = s.scores[i];
			this.strokes[i] = s.strokes[i];
		}
	}

	final void readFrom(DataInputStream in) throws IOException {
		this.name = in.readUTF();

		this.total = in.readInt();
		for (int i = 0; i < 18; i++) {
			this.scores[i] = in.readInt();
			this.strokes[i] = in.readInt();
		}
	}

	final void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(this.name);

		out.writeInt(total);
		for (int i = 0; i < 18; ++i) {
			out.writeInt(this.scores[i]);
			out.writeInt(this.strokes[i]);
		}
	}
}
