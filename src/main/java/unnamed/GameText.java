package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Text resources: one KEY=value a line. Also reads the models of a .3d file.
 */
public final class GameText {
	private final Hashtable values = new Hashtable();

	public static GameText load(String file) {
		GameText text = new GameText();
		String[] lines = MenuList.splitStrings(MenuList.readTextResource(file), '\n');
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			if (eq > 0) {
				text.values.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1).trim());
			}
		}
		return text;
	}

	/** The value of the key, or null when there is none. */
	public final String getString(String key) {
		return (String) values.get(key);
	}

	public final int getInt(String key) {
		return Integer.parseInt(getString(key));
	}

	/**
	 * Reads the models of a .3d file: "O" starts the next model, "V=x,y,z" is a vertex
	 * (scaled by sx, sy, sz), "T=a,b,c,ua,va,ub,vb,uc,vc" a triangle and
	 * "Q=a,b,c,d,ua,va,ub,vb,uc,vc,ud,vd" a quad.
	 */
	public static PolygonRenderer[] loadModels(String file, float sx, float sy, float sz) {
		String[] lines = MenuList.splitStrings(MenuList.readTextResource(file), '\n');
		Vector models = new Vector();
		Vector vertices = new Vector();
		Vector faces = new Vector();
		for (int i = 0; i <= lines.length; i++) {
			String line = i < lines.length ? lines[i].trim() : "O";
			if (line.equals("O")) {
				if (!vertices.isEmpty()) {
					Vertex[] v = new Vertex[vertices.size()];
					vertices.copyInto(v);
					Face[] f = new Face[faces.size()];
					faces.copyInto(f);
					models.addElement(new PolygonRenderer(v, f));
				}
				vertices = new Vector();
				faces = new Vector();
			} else if (line.length() > 2) {
				int[] n = MenuList.splitInts(line.substring(2), ',');
				char kind = line.charAt(0);
				if (kind == 'V') {
					vertices.addElement(new Vertex((int) (n[0] * sx), (int) (n[1] * sy), (int) (n[2] * sz)));
				} else if (kind == 'T') {
					faces.addElement(new Triangle(vertex(vertices, n[0]), vertex(vertices, n[1]), vertex(vertices, n[2]),
					  (byte) n[3], (byte) n[4], (byte) n[5], (byte) n[6], (byte) n[7], (byte) n[8]));
				} else if (kind == 'Q') {
					faces.addElement(new Quad(vertex(vertices, n[0]), vertex(vertices, n[1]), vertex(vertices, n[2]), vertex(vertices, n[3]),
					  (byte) n[4], (byte) n[5], (byte) n[6], (byte) n[7], (byte) n[8], (byte) n[9], (byte) n[10], (byte) n[11]));
				}
			}
		}
		PolygonRenderer[] result = new PolygonRenderer[models.size()];
		models.copyInto(result);
		return result;
	}

	private static Vertex vertex(Vector vertices, int index) {
		return (Vertex) vertices.elementAt(index);
	}
}
