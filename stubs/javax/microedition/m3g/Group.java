package javax.microedition.m3g;

import java.util.Vector;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a node that keeps its children.
 */
public class Group extends Node {
	private Vector children = new Vector();

	public void addChild(Node child) {
		children.addElement(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
}
