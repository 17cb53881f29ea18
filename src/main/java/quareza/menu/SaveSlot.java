package quareza.menu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveSlot {

	public String name;

	public int level;
	public int[] strokes = new int[18];
	public int[] pars = new int[18];

	final void reset(String n) {
		this.name = n;

		this.level = 0;
		for (int i = 0; i < 18; i++) {
			this.strokes[i] = 0;

			this.pars[i] = 0;
		}
	}

	final void copyFrom(SaveSlot s) {
		this.name = s.name;

		this.level = s.level;
		for (int i = 0; i < 18; i++) {
			this.strokes[i] = s.strokes[i];
			this.pars[i] = s.pars[i];
		}
	}

	final void readFrom(DataInputStream in) throws IOException {
		this.name = in.readUTF();

		this.level = in.readInt();
		for (int i = 0; i < 18; i++) {
			this.strokes[i] = in.readInt();
			this.pars[i] = in.readInt();
		}
	}

	final void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(this.name);

		out.writeInt(level);
		for (int i = 0; i < 18; ++i) {
			out.writeInt(this.strokes[i]);
			out.writeInt(this.pars[i]);
		}
	}
}
